/*
 * Enumerates the kinds of order token, each carrying a flag that says whether it counts as a
 * customization; PREMIUM is the only kind whose flag is false.
 */
package com.elvovel.database.framework.shared;

public enum OrderTokenType {

    PREMIUM(false),
    ITEM_CUSTOMIZATION(true),
    SKILL_CONSTRUCT_CUSTOMIZATION(true),
    SKILL_FOCUS_CUSTOMIZATION(true),
    AUTO_CUSTOMIZATION(true);

    private final boolean customization;

    OrderTokenType(boolean customization) {
        this.customization = customization;
    }

    public boolean isCustomization() {
        return customization;
    }
}
