/*
 * Adapts a String-keyed GameObject to the GCInventoryItem interface. Key, name and item class come
 * straight from the object, and the icon and rarity are read from its properties. Quantity is
 * fixed at 1 and stackability depends on whether a named aspect is present. Description, extra
 * properties, inner inventory and tank, overlay, experimenting and customizing all report empty,
 * null or false.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInternalItemInventory;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInternalTank;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventory;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryItem;
import com.elvovel.gamecomponents.client.dialogs.inventory.InspectorParameter;
import com.elvovel.gamecomponents.client.dialogs.inventory.Rarity;
import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.voidspace.shared.aspects.SimpleStackableAspect;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GameObjectInventoryItem implements GCInventoryItem {
    private final GameObject<String> gameObject;

    public GameObjectInventoryItem(GameObject<String> gameObject) {
        this.gameObject = gameObject;
    }

    @Override
    public String getUid() {
        return gameObject.getKey();
    }

    @Override
    public Object getRawEntity() {
        return gameObject;
    }

    @Override
    public String getName() {
        return gameObject.getName();
    }

    @Override
    public String getItemClass() {
        return gameObject.getItemClass();
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public long getQuantity() {
        // Always 1, even for stackable objects.
        return 1L;
    }

    @Override
    public boolean isStackable() {
        // Looks the aspect up by the simple class name "SimpleStackableAspect", not by the class
        // itself.
        return gameObject.hasAspect(SimpleStackableAspect.class.getSimpleName());
    }

    @Override
    public String getIconSpriteKey() {
        // String.valueOf turns a missing property into the text "null" rather than a null key.
        return String.valueOf(gameObject.getProperty("FIELD_Icon"));
    }

    @Override
    public String getRarityIconStyle() {
        Rarity rarity = getRarity();
        return rarity.getIconStyle();
    }

    /**
     * Accepts the property either as a Rarity or as a String, which is matched by constant name
     * through Rarity.valueOf. Any other value, including null, gives COMMON.
     */
    private Rarity getRarity(){
        Rarity rarity;
        Object rarityObj = gameObject.getProperty("FIELD_Rarity");
        if (rarityObj instanceof  Rarity){
            rarity = (Rarity) rarityObj;
        }
        else if (rarityObj instanceof String){
            rarity = Rarity.valueOf((String)rarityObj);
        }
        else{
            rarity = Rarity.COMMON;
        }
        return rarity;
    }


    @Override
    public String getRarityText() {
        return getRarity().text();
    }

    @Override
    public Color getRarityColor() {
        return getRarity().getColor();
    }

    @Override
    public Map<String, InspectorParameter> getAdditionalProperties() {
        return Collections.emptyMap();
    }

    @Override
    public boolean createAdditionalInspectorComponents(H5ELayer layer, Table inspectorTable, List<GCInventory<?>> accessibleInventories) {
        return false;
    }

    @Override
    public GCInternalItemInventory getInternalInventory() {
        return null;
    }

    @Override
    public GCInternalTank getInternalTank() {
        return null;
    }

    @Override
    public String getIconOverlayKey() {
        return null;
    }

    @Override
    public boolean canBeExperimentedOn() {
        return false;
    }

    @Override
    public boolean canBeCustomized(){
        return false;
    }
}
