/*
 * Shared fields for store tokens, plus the logic that fills a blank description with stock text
 * for ship and equipment skins. The icon URL decides which kind of skin the token is. When the
 * item filter holds exactly one field requirement, that requirement narrows the text to a size
 * class, an item name or an item class. Subclasses set the fields first and then call useDefaults.
 */
package com.elvovel.voidspace.client.store;

import com.elvovel.vsdata.shared.RecipeFieldRequirementOptionData;
import com.elvovel.vsdata.shared.RecipeSlotOptionData;

public class ItemTokenBase {
    public String iconURL;
    public RecipeSlotOptionData itemFilter;
    public String description;
    public String banner;
    public String generatedBannerBackgroundRarity;
    public String generatedBannerComparison;
    public String generatedBannerIngameShot;
    public String generatedBannerShot1;
    public String generatedBannerShot2;


    // Fills in a default description for ship and equipment skins, based on the icon path
    void useDefaults() {
        // iconURL must be set before this runs. The ship path is checked first. An icon under
        // neither path leaves the description as it is.
        if (iconURL.contains("/products/ships/")) {
            useShipDefaults();
        } else if (iconURL.contains("/products/equipment/")) {
            useEquipmentDefaults();
        }
    }

    void useShipDefaults() {
        // Only a null or empty description is replaced; text that was given is kept.
        if (description == null || description.equals("")) {
            description = "This is a ship skin that can be applied to one of your ship building skills. Once you apply this customization to a skill, that skill will always produce a ship with this skin.";

            // Refine the desription for different cases of missing a description
            String requiredSizeClass = getFieldRequirementByFieldName("FIELD_SizeClass");
            if (requiredSizeClass != null) {
                description = "This is a ship skin that can be applied to one of your size class " + requiredSizeClass +
                        " ship building skills. Once you apply this customization to a skill, that skill will always produce a ship with this skin.";
            }
        }
    }

    void useEquipmentDefaults() {
        if (description == null || description.equals("")) {
            description = "This is an equipment skin that can be applied to one of your equipment building skills. Once applied to a skill, the skill will always produce equipment with this skin.";

            // Refine the desription for different cases of missing a description
            String requiredName = getFieldRequirementByFieldName("FIELD_Name");
            String requiredClass = getFieldRequirementByFieldName("FIELD_Class");

            // When both a name and a class are present, the name wins.
            if (requiredName != null) {
                description = "This is an equipment skin that can be applied to any '"+requiredName+"' making skill. Once applied to the skill, any "+requiredName+" you create with that skill will have this skin.";
            } else if (requiredClass != null) {
                description = "This is an equipment skin that can be applied to any skill that creates '"+requiredClass+"' types of items. Once applied to a skill, the skill will always produce equipment with this skin.";
            }
        }
    }

    /**
     * Finds the option for the given field, so long as there is exactly one field requirement.
     * Returns the option's value as a string, or NULL if not found.
     */
    String getFieldRequirementByFieldName(String fieldName) {
        if (itemFilter != null
                && itemFilter.fieldRequirements != null
                && itemFilter.fieldRequirements.size() == 1
                &&  itemFilter.fieldRequirements.get(0).getFieldOptions() != null) {
            // Returns the first option whose field matches. A filter with two or more requirements
            // always gives null, even if one of them holds the field.
            for (RecipeFieldRequirementOptionData data : itemFilter.fieldRequirements.get(0).getFieldOptions()) {
                if (data.field.equals(fieldName)) {
                    // The stored value is turned into text with toString, so numeric values come
                    // back as their string form.
                    return data.internalValue.getValue().toString();
                }
            }
        }

        return null;
    }



}
