package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.elvovel.html5engine.client.framework.H5EEngine;

/**
 * Holds the one DragAndDrop that every inventory, equipment slot, jettison target and action bar
 * of an engine shares, so items can be dragged between all of them.
 */
public class InventoryManager {
    private static InventoryManager instance;

    private final H5EEngine engine;
    private final DragAndDrop dragAndDrop = new DragAndDrop();

    private InventoryManager(H5EEngine engine) {
        this.engine = engine;
        // Dragging starts after a short move, so a tap still selects the slot
        dragAndDrop.setTapSquareSize(8);
    }

    /**
     * A different engine (a new game session) replaces the manager and its drag sources and
     * targets.
     */
    public static synchronized InventoryManager getInstance(H5EEngine engine) {
        if (instance == null || instance.engine != engine) {
            instance = new InventoryManager(engine);
        }
        return instance;
    }

    /**
     * Drops the manager with all registered sources and targets, e.g. when the client shuts down.
     */
    public static synchronized void cleanup() {
        if (instance != null) {
            instance.dragAndDrop.clear();
            instance = null;
        }
    }

    public DragAndDrop getDragAndDrop() {
        return dragAndDrop;
    }
}
