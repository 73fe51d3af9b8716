package com.elvovel.vsdata.shared;

import com.elvovel.gefcommon.shared.elements.RecipeConstruction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the player chose for one recipe run: the filled slots, the user field values and
 * distributions, and for an upgrade the skill and the fields to upgrade. Collections are never
 * null on a new instance.
 */
public class RecipeConstructionData implements RecipeConstruction {
    public List<RecipeConstructionSlotData> slotData = new ArrayList<>();
    public Map<String, String> userFieldValues = new LinkedHashMap<>();
    public Map<String, Double> userFieldDistributions = new LinkedHashMap<>();
    public Long improvementSkillId;
    public List<String> fieldsToUpgrade = new ArrayList<>();

    @Override
    public Long getImprovementSkillId() {
        return improvementSkillId;
    }

    @Override
    public List<RecipeConstructionSlotData> getSlotData() {
        return slotData;
    }

    @Override
    public Map<String, Double> getUserFieldDistributions() {
        return userFieldDistributions;
    }

    @Override
    public List<String> getFieldsToUpgrade() {
        return fieldsToUpgrade;
    }

    @Override
    public Map<String, String> getUserFieldValues() {
        return userFieldValues;
    }

    public void addSlot(RecipeConstructionSlotData slot) {
        slotData.add(slot);
    }

    public void addUserFieldValue(String fieldName, String value) {
        userFieldValues.put(fieldName, value);
    }

    public void addUserFieldDistribution(String fieldName, Double value) {
        userFieldDistributions.put(fieldName, value);
    }

    public void addFieldToUpgrade(String fieldName) {
        fieldsToUpgrade.add(fieldName);
    }

    /**
     * A copy with its own slot objects and collections, so filling in the copy's slot objects
     * leaves this instance untouched. Null collections stay null.
     */
    public RecipeConstructionData copy() {
        RecipeConstructionData c = new RecipeConstructionData();
        c.improvementSkillId = improvementSkillId;
        c.slotData = null;
        if (slotData != null) {
            c.slotData = new ArrayList<>();
            for (RecipeConstructionSlotData slot : slotData) {
                RecipeConstructionSlotData slotCopy = new RecipeConstructionSlotData();
                slotCopy.slotId = slot.slotId;
                slotCopy.objectUid = slot.objectUid;
                slotCopy.object = slot.object;
                c.slotData.add(slotCopy);
            }
        }
        c.userFieldValues = userFieldValues == null ? null : new LinkedHashMap<>(userFieldValues);
        c.userFieldDistributions = userFieldDistributions == null ? null : new LinkedHashMap<>(userFieldDistributions);
        c.fieldsToUpgrade = fieldsToUpgrade == null ? null : new ArrayList<>(fieldsToUpgrade);
        return c;
    }
}
