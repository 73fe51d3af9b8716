/*
 * Describes an inventory slot: its display name, its description and the icon shown while it is
 * empty.
 */
package com.elvovel.gamecomponents.client.dialogs.inventory;

public interface SlotConfig {
    String getEmptySlotIcon();

    String getName();

    String getDescription();
}
