/*
 * Pluggable action that builds a scene2d Button for a given inventory item.
 */
package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

public interface InventoryAction<T extends GCInventoryItem> {
    Button createButton(T item);
}
