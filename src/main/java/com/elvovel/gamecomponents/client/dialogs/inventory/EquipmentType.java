/*
 * Lists two equipment categories, ship and suit, with no other data or behaviour.
 */
package com.elvovel.gamecomponents.client.dialogs.inventory;

public enum EquipmentType {
    SHIP, SUIT
}
