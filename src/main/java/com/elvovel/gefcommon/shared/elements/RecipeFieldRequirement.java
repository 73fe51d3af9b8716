/*
 * Groups the options that make up one field requirement.
 */
package com.elvovel.gefcommon.shared.elements;

import java.util.Collection;

public interface RecipeFieldRequirement {

    Collection<? extends RecipeFieldRequirementOption> getFieldOptions();

}
