/*
 * Strings configuring one tutorial step: several done-checker conditions and what to show, such as
 * an arrow target, a popup and a dialog.
 */
package com.elvovel.gefcommon.shared.elements;

public interface QuestObjectiveTutorialElement {
    String getDoneCheckerTriggerType();

    String getDoneCheckerDialogVisible();

    String getDoneCheckerUIComponentVisible();

    String getDoneCheckerHasItemNearby();

    String getDoneCheckerHasItemInInventory();

    String getDoneCheckerHasSkill();

    String getArrowUIID();

    String getPopupText();

    String getPopupIcon();

    String getPopupAudio();

    String getDialogId();

}
