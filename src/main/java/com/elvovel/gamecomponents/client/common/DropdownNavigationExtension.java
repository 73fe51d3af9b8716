/*
 * Adds select-box handling to UINavigation. It marks enabled SelectBoxes as focusable and
 * remembers the one whose list it opened. While that list is open, directional input goes to the
 * list, and enter or exit close it.
 */
package com.elvovel.gamecomponents.client.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;

/**
 * Enter opens a focused drop-down; while it is open up and down pick the entry, enter takes it and
 * exit closes the list.
 */
public class DropdownNavigationExtension extends UINavigation.Extension {

    /**
     * The box whose list this extension opened, or null when none is open.
     */
    private SelectBox<?> open;

    public DropdownNavigationExtension(UINavigation navigation) {
        super(navigation);
    }

    @Override
    protected boolean isFocusable(Actor actor) {
        return actor instanceof SelectBox && !((SelectBox<?>) actor).isDisabled();
    }

    @Override
    protected boolean dpadPress(Actor focused, UINavigation.Direction direction, boolean pressed) {
        // Declines when no list is open or focus is on another control, so normal navigation runs.
        if (open == null || open != focused) return false;
        if (pressed && (direction == UINavigation.Direction.UP || direction == UINavigation.Direction.DOWN)) {
            int size = open.getItems().size;
            // Moves the selection and clamps it to the list. For example, with 3 items at index 2,
            // DOWN gives 3, which is clamped back to 2.
            int index = open.getSelectedIndex() + (direction == UINavigation.Direction.DOWN ? 1 : -1);
            if (size > 0) open.setSelectedIndex(Math.max(0, Math.min(size - 1, index)));
        }
        // Every direction, pressed or released, is consumed while the list is open, so focus
        // cannot leave the box.
        return true;
    }

    @Override
    protected boolean enter(Actor focused) {
        if (!(focused instanceof SelectBox)) return false;
        SelectBox<?> box = (SelectBox<?>) focused;
        if (open == box) {
            box.hideList();
            open = null;
        } else {
            box.showList();
            open = box;
        }
        return true;
    }

    @Override
    protected boolean exit(Actor focused) {
        // Declines when no list is open, leaving exit to the navigation.
        if (open == null) return false;
        open.hideList();
        open = null;
        return true;
    }
}
