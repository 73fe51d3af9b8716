/*
 * Extends UINavigation's areas with an optional second group. The group is included only while it
 * is attached to a stage. Each change to it calls update() so navigation picks up the new set of
 * areas.
 */
package com.elvovel.gamecomponents.client.common;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;

import java.util.List;

/**
 * Navigation over two windows shown side by side (e.g. equipment and inventory): the focus moves
 * between the controls of both.
 */
public class EquipmentNavigation extends UINavigation {

    private Group secondaryWindow;

    public EquipmentNavigation(H5ELayer layer, GCWindow window) {
        this(layer, window, null);
    }

    public EquipmentNavigation(H5ELayer layer, GCWindow window, Group secondaryWindow) {
        super(layer, window);
        this.secondaryWindow = secondaryWindow;
        // update() runs after the field is set, so the first pass can include the secondary
        // window.
        update();
    }

    public void setSecondaryWindow(Group secondaryWindow) {
        this.secondaryWindow = secondaryWindow;
        update();
    }

    @Override
    protected List<Group> getAreas() {
        List<Group> areas = super.getAreas();
        // Skipped when the window is detached from any stage, and never added twice.
        if (secondaryWindow != null && secondaryWindow.getStage() != null && !areas.contains(secondaryWindow)) {
            areas.add(secondaryWindow);
        }
        return areas;
    }
}
