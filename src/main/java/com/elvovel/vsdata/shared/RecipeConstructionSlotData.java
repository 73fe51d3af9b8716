package com.elvovel.vsdata.shared;

import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.gefcommon.shared.elements.RecipeConstructionSlot;

/**
 * The object put into one recipe slot. objectUid names the live object; object is its game-object
 * copy, filled in only where the server needs the object's content.
 */
public class RecipeConstructionSlotData implements RecipeConstructionSlot {
    public String slotId;
    public String objectUid;
    public GameObject object;

    @Override
    public String getSlotId() {
        return slotId;
    }

    @Override
    public GameObject getObject() {
        return object;
    }
}
