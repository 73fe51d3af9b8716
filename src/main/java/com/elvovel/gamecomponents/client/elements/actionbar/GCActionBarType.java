package com.elvovel.gamecomponents.client.elements.actionbar;

/**
 * The bars of the action bar: the main row of numbered slots and the two side slots.
 */
public enum GCActionBarType {
    MAIN(10),
    SIDE(2);

    private final int buttonCount;

    GCActionBarType(int buttonCount) {
        this.buttonCount = buttonCount;
    }

    /** The number of slots in one row of this bar. */
    public int getButtonCount() {
        return buttonCount;
    }
}
