/*
 * A named group of recipe slots that may be marked as required.
 */
package com.elvovel.gefcommon.shared.elements;

import java.util.List;

public interface RecipeCategory {

    String getName();

    boolean isRequired();

    List<? extends RecipeSlot> getSlots();

}
