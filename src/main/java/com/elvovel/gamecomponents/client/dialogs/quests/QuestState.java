/*
 * The four quest statuses; GCQuestListItem replaces a null state with Incomplete.
 */
package com.elvovel.gamecomponents.client.dialogs.quests;

public enum QuestState {
    Skipped, Incomplete, Complete, Abandoned;
}
