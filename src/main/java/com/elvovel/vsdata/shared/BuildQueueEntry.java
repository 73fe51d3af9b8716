package com.elvovel.vsdata.shared;

/**
 * One queued invention run: what to build (action and reference id), how often, and with which
 * construction data.
 */
public class BuildQueueEntry {
    public Long entryId;
    public String entryName;
    public String entryClass;
    public String entryDescription;
    public String iconSpriteType;
    public RarityValue rarityValue;
    public InventionAction action;
    public Integer repeats;
    public String inventionObjectUid;
    public Long referenceId;
    public RecipeConstructionData constructionData;
}
