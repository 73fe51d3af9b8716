/*
 * Contract that every inventory entry implements so the inventory UI can display and handle it. It
 * covers identity, icon sprite keys, descriptive text, rarity presentation, a long stack quantity
 * and the item class. It can also expose a nested inventory or tank, flags for customization and
 * experiments, the underlying raw entity, and extra inspector parameters. Its last method is a
 * hook that adds custom widgets to an inspector Table, given the open inventories.
 */
package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.html5engine.client.framework.H5ELayer;

import java.util.List;
import java.util.Map;

public interface GCInventoryItem {
    String getUid();

    String getIconSpriteKey();

    String getIconOverlayKey();

    String getName();

    String getDescription();

    String getRarityText();

    Color getRarityColor();

    String getRarityIconStyle();

    long getQuantity();

    boolean isStackable();

    String getItemClass();

    GCInternalItemInventory getInternalInventory();

    GCInternalTank getInternalTank();

    boolean canBeCustomized();

    boolean canBeExperimentedOn();

    Object getRawEntity();

    Map<String, InspectorParameter> getAdditionalProperties();

    boolean createAdditionalInspectorComponents(H5ELayer layer, Table table, List<GCInventory<?>> inventories);
}
