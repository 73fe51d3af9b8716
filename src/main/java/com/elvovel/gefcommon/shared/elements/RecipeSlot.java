/*
 * An identified, described recipe slot with the options that may fill it.
 */
package com.elvovel.gefcommon.shared.elements;

import java.util.List;

public interface RecipeSlot {

    String getSlotId();

    String getName();

    String getDescription();

    List<? extends RecipeSlotOption> getOptions();

}
