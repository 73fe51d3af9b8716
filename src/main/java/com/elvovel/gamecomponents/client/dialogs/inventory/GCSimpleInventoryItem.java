/*
 * Implements GCInventoryItem by handing back protected fields as they stand, so whatever a
 * subclass constructor assigns is what the inventory shows. The rarity getters differ in how they
 * treat a missing rarity: the caption becomes empty, while colour and icon style use COMMON. There
 * is no internal inventory or tank. The item reports itself as its raw entity.
 */
package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.html5engine.client.framework.H5ELayer;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Inventory item whose display data sits in plain fields that subclasses fill in. It has no
 * internal inventory or tank and adds nothing to the inspector unless a subclass does.
 */
public class GCSimpleInventoryItem implements GCInventoryItem {
    protected String uid;
    protected String name;
    protected String itemClass;
    protected String description;
    protected String iconSpriteKey;
    protected String iconOverlaySpriteKey;
    protected boolean canBeExperimentedOn;
    protected boolean canBeCustomized;
    protected Rarity rarity;
    protected boolean stackable;
    /**
     * Defaults to 1, so an item whose subclass never sets a quantity counts as a single unit and
     * prints as "x1".
     */
    protected long quantity = 1;
    /**
     * Starts as Collections.emptyMap(), which is immutable, so putting into it throws
     * UnsupportedOperationException; a subclass assigns its own map instead.
     */
    protected Map<String, InspectorParameter> additionalProperties = Collections.emptyMap();

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getIconSpriteKey() {
        return iconSpriteKey;
    }

    @Override
    public String getIconOverlayKey() {
        return iconOverlaySpriteKey;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public Rarity getRarity() {
        return rarity;
    }

    /**
     * Empty when no rarity is set; colour and frame then fall back to COMMON.
     */
    @Override
    public String getRarityText() {
        // For example, RARE gives "Rare".
        return rarity == null ? "" : rarity.text();
    }

    @Override
    public Color getRarityColor() {
        // A null rarity gives COMMON's light grey (0.9, 0.9, 0.9).
        return (rarity == null ? Rarity.COMMON : rarity).getColor();
    }

    @Override
    public String getRarityIconStyle() {
        // A null rarity gives "item-icon-common"; LEGENDARY gives "item-icon-legendary".
        return (rarity == null ? Rarity.COMMON : rarity).getIconStyle();
    }

    @Override
    public long getQuantity() {
        return quantity;
    }

    @Override
    public boolean isStackable() {
        return stackable;
    }

    @Override
    public String getItemClass() {
        return itemClass;
    }

    @Override
    public GCInternalItemInventory getInternalInventory() {
        // Null here, and from getInternalTank, means callers find no contents to open.
        return null;
    }

    @Override
    public GCInternalTank getInternalTank() {
        return null;
    }

    @Override
    public boolean canBeCustomized() {
        return canBeCustomized;
    }

    @Override
    public boolean canBeExperimentedOn() {
        return canBeExperimentedOn;
    }

    /**
     * The item is its own entity.
     */
    @Override
    public Object getRawEntity() {
        return this;
    }

    @Override
    public Map<String, InspectorParameter> getAdditionalProperties() {
        return additionalProperties;
    }

    @Override
    public boolean createAdditionalInspectorComponents(H5ELayer layer, Table table, List<GCInventory<?>> inventories) {
        // False tells the caller that nothing was added to the table.
        return false;
    }

    @Override
    public String toString() {
        // For example, name "Ore", quantity 5 and uid "a1" print as "Ore x5 (a1)"; unset fields
        // print as "null".
        return name + " x" + quantity + " (" + uid + ")";
    }
}
