package com.elvovel.gamecomponents.client.tutorial;

/**
 * An info dialog a stage opens, and the trigger fired when the player closes it.
 */
public class TutorialDialogData {
    public final String dialogId;
    public final String trigger;

    public TutorialDialogData(String dialogId, String trigger) {
        this.dialogId = dialogId;
        this.trigger = trigger;
    }
}
