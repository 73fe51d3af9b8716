/*
 * Auto-customization kinds for orders, each with a cost factor.
 */
package com.elvovel.database.framework.shared;

public enum OrderAutoCustomizationType {
    ITEM(1),
    SKILL_CONSTRUCT(4);

    /**
     * Skill constructs carry four times the factor of items: 4 against 1.
     */
    public final int costFactor;
    OrderAutoCustomizationType(int costFactor) {
        this.costFactor = costFactor;
    }
}
