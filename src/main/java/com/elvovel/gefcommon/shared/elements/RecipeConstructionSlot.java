/*
 * Pairs a slot id with a GameObject, used without a type argument.
 */
package com.elvovel.gefcommon.shared.elements;

public interface RecipeConstructionSlot {

    String getSlotId();

    GameObject getObject();

}
