/*
 * Holds the data for one tutorial element of a quest objective as plain strings: an arrow target,
 * a popup's icon, text and audio, several done-checker values, a trigger type and a dialog id. It
 * can be filled in two ways. One is the no-arg constructor followed by assignment to the public
 * fields. The other is the full constructor, which sets all eleven values at once. The
 * QuestObjectiveTutorialElement getters return each field exactly as stored, with no defaults or
 * checks.
 */
package com.elvovel.database.framework.shared.quests;

import com.elvovel.gefcommon.shared.elements.QuestObjectiveTutorialElement;

/**
 * POJO for QuestObjectiveTutorialElement
 */
public class QuestObjectiveTutorialElementData implements QuestObjectiveTutorialElement {
    /**
     * Every field starts as null, so an element built with the no-arg constructor reports null for
     * anything not assigned afterwards.
     */
    public String arrowUIID = null;
    public String popupIcon = null;
    public String popupText = null;
    public String popupAudio = null;
    /**
     * The done-checker strings are only stored and returned here; nothing in this class reads or
     * evaluates them.
     */
    public String doneCheckerHasSkill = null;
    public String doneCheckerHasItemInInventory = null;
    public String doneCheckerHasItemNearby = null;
    public String doneCheckerDialogVisible = null;
    public String doneCheckerUIComponentVisible = null;
    public String doneCheckerTriggerType = null;

    public String dialogId = null;

    /**
     * Leaves all eleven fields null, for callers that set the public fields one by one.
     */
    public QuestObjectiveTutorialElementData() {

    }

    /**
     * Parameters follow the field order exactly. Because all eleven are String, swapping two
     * arguments still compiles and silently stores each value under the wrong field.
     */
    public QuestObjectiveTutorialElementData(String arrowUIID, String popupIcon, String popupText, String popupAudio, String doneCheckerHasSkill, String doneCheckerHasItemInInventory, String doneCheckerHasItemNearby, String doneCheckerDialogVisible, String doneCheckerUIComponentVisible, String doneCheckerTriggerType, String dialogId) {
        this.arrowUIID = arrowUIID;
        this.popupIcon = popupIcon;
        this.popupText = popupText;
        this.popupAudio = popupAudio;
        this.doneCheckerHasSkill = doneCheckerHasSkill;
        this.doneCheckerHasItemInInventory = doneCheckerHasItemInInventory;
        this.doneCheckerHasItemNearby = doneCheckerHasItemNearby;
        this.doneCheckerDialogVisible = doneCheckerDialogVisible;
        this.doneCheckerUIComponentVisible = doneCheckerUIComponentVisible;
        this.doneCheckerTriggerType = doneCheckerTriggerType;
        this.dialogId = dialogId;
    }



    @Override
    public String getArrowUIID() {
        return arrowUIID;
    }

    @Override
    public String getPopupIcon() {
        return popupIcon;
    }

    @Override
    public String getPopupText() {
        return popupText;
    }

    @Override
    public String getPopupAudio() {
        return popupAudio;
    }

    @Override
    public String getDoneCheckerHasSkill() {
        return doneCheckerHasSkill;
    }

    @Override
    public String getDoneCheckerHasItemInInventory() {
        return doneCheckerHasItemInInventory;
    }

    @Override
    public String getDoneCheckerHasItemNearby() {
        return doneCheckerHasItemNearby;
    }

    @Override
    public String getDoneCheckerDialogVisible() {
        return doneCheckerDialogVisible;
    }

    @Override
    public String getDoneCheckerUIComponentVisible() {
        return doneCheckerUIComponentVisible;
    }

    @Override
    public String getDoneCheckerTriggerType() {
        return doneCheckerTriggerType;
    }

    @Override
    public String getDialogId() {
        return dialogId;
    }
}
