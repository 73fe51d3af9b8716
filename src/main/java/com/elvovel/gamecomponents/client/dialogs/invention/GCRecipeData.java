/*
 * Holds what a construction screen is editing for one recipe: a flat list of slot entries, each
 * pairing a slot definition and its category with the items that fit it and the chosen item, plus
 * user field values, field distributions, upgrade fields and a skill id. A caller builds it with
 * createNew and then calls generateSlots, which rebuilds the slot list from the recipe's
 * categories and carries over choices from an earlier construction. The getters hand out the live
 * list and maps, so a caller that edits them changes this object directly.
 */
package com.elvovel.gamecomponents.client.dialogs.invention;

import com.elvovel.common.shared.callable.ReturningCallable2Args;
import com.elvovel.gamecomponents.client.dialogs.GCInventoryData;
import com.elvovel.vsdata.shared.RecipeCategoryData;
import com.elvovel.vsdata.shared.RecipeConstructionData;
import com.elvovel.vsdata.shared.RecipeConstructionSlotData;
import com.elvovel.vsdata.shared.RecipeData;
import com.elvovel.vsdata.shared.RecipeSlotData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A recipe as the recipe tab edits it: its slots with the items that fit each one and the chosen
 * item, the user field values and distributions, and for a skill upgrade the fields to upgrade.
 */
public class GCRecipeData {

    /**
     * Two independent axes, idea or skill and item or structure; each constant answers true for
     * exactly one of isIdea and isSkill.
     */
    public enum RecipeMode {
        ITEM_IDEA, ITEM_SKILL, STRUCTURE_IDEA, STRUCTURE_SKILL;

        /** Prototyping an idea (item or structure). */
        public boolean isIdea() {
            return this == ITEM_IDEA || this == STRUCTURE_IDEA;
        }

        /** Building from a skill (item or structure). */
        public boolean isSkill() {
            return this == ITEM_SKILL || this == STRUCTURE_SKILL;
        }

        public boolean isStructure() {
            return this == STRUCTURE_IDEA || this == STRUCTURE_SKILL;
        }
    }

    /**
     * One slot: its definition, whether its category must be filled, the candidate items and the
     * chosen one.
     */
    public static class GCRecipeSlotDataItem {
        public final RecipeSlotData data;
        public final RecipeCategoryData category;
        public final boolean required;
        public final GCInventoryData matchingItems;
        private GCInventoryData.GCInventoryDataItem selectedItem;

        public GCRecipeSlotDataItem(RecipeSlotData data, RecipeCategoryData category, boolean required, GCInventoryData matchingItems) {
            this.data = data;
            this.category = category;
            this.required = required;
            // A null candidate set becomes an empty inventory, so matchingItems is never null and
            // generateSlots can call findByUid on it without a check.
            this.matchingItems = matchingItems == null ? GCInventoryData.createNew() : matchingItems;
        }

        public GCInventoryData.GCInventoryDataItem getSelectedItem() {
            return selectedItem;
        }

        public void setSelectedItem(GCInventoryData.GCInventoryDataItem selectedItem) {
            this.selectedItem = selectedItem;
        }
    }

    private final RecipeData data;
    private final RecipeMode mode;
    private final long referenceId;
    private final List<GCRecipeSlotDataItem> slots = new ArrayList<>();
    private final Map<String, String> userFieldValueData = new LinkedHashMap<>();
    private final Map<String, Double> userFieldDistributionData = new LinkedHashMap<>();
    /**
     * Not final because generateSlots and setUpgradeFieldConfigs replace the whole list; a list
     * fetched earlier through getUpgradeFieldConfigs then no longer belongs to this object.
     */
    private List<String> upgradeFieldConfigs = new ArrayList<>();
    private Long skillId;

    private GCRecipeData(RecipeData data, RecipeMode mode, long referenceId) {
        this.data = data;
        this.mode = mode;
        this.referenceId = referenceId;
    }

    public static GCRecipeData createNew(RecipeData data, RecipeMode mode, long referenceId) {
        return new GCRecipeData(data, mode, referenceId);
    }

    /**
     * Builds a slot for every slot of every category, with the items the finder returns for it.
     * Choices already made in constructionData (items by uid, field values) are taken over.
     */
    public GCRecipeData generateSlots(RecipeConstructionData constructionData, ReturningCallable2Args<GCInventoryData, RecipeCategoryData, RecipeSlotData> matchingItemsFinder) {
        // Only the slot list is cleared; the field maps below are merged with putAll, so entries
        // from an earlier call stay unless the new data overwrites the same key.
        slots.clear();
        Map<String, String> chosenUids = new LinkedHashMap<>();
        if (constructionData != null) {
            if (constructionData.slotData != null) {
                // If two entries share a slotId, the later one wins.
                for (RecipeConstructionSlotData slot : constructionData.slotData) chosenUids.put(slot.slotId, slot.objectUid);
            }
            if (constructionData.userFieldValues != null) userFieldValueData.putAll(constructionData.userFieldValues);
            if (constructionData.userFieldDistributions != null) userFieldDistributionData.putAll(constructionData.userFieldDistributions);
            // Copied, so later changes to the construction's list do not reach this object.
            if (constructionData.fieldsToUpgrade != null) upgradeFieldConfigs = new ArrayList<>(constructionData.fieldsToUpgrade);
        }
        if (data != null && data.categories != null) {
            for (RecipeCategoryData category : data.categories) {
                if (category.slots == null) continue;
                for (RecipeSlotData slot : category.slots) {
                    // The finder runs once per slot, category by category, and the slot list keeps
                    // that order.
                    GCInventoryData matching = matchingItemsFinder.call(category, slot);
                    // Every slot takes the required flag of its category, so all slots of one
                    // category agree.
                    GCRecipeSlotDataItem item = new GCRecipeSlotDataItem(slot, category, category.isRequired(), matching);
                    String chosen = chosenUids.get(slot.slotId);
                    // The earlier uid is looked up only among this slot's candidates, and the slot
                    // gets whatever findByUid returns for it.
                    if (chosen != null) item.setSelectedItem(item.matchingItems.findByUid(chosen));
                    slots.add(item);
                }
            }
        }
        // Returns this so the call can be chained onto createNew.
        return this;
    }

    public RecipeData getData() {
        return data;
    }

    public RecipeMode getMode() {
        return mode;
    }

    public long getReferenceId() {
        return referenceId;
    }

    public List<GCRecipeSlotDataItem> getSlots() {
        return slots;
    }

    public Map<String, String> getUserFieldValueData() {
        return userFieldValueData;
    }

    public Map<String, Double> getUserFieldDistributionData() {
        return userFieldDistributionData;
    }

    public List<String> getUpgradeFieldConfigs() {
        return upgradeFieldConfigs;
    }

    public void setUpgradeFieldConfigs(List<String> upgradeFieldConfigs) {
        this.upgradeFieldConfigs = upgradeFieldConfigs;
    }

    /**
     * Set for a skill upgrade: the skill being improved.
     */
    public Long getSkillId() {
        return skillId;
    }

    public void setSkillId(Long skillId) {
        this.skillId = skillId;
    }

    public String getName() {
        // Gives an empty name when there is no recipe data.
        return data == null ? "" : data.name;
    }
}
