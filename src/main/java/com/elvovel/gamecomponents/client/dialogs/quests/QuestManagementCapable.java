/*
 * Operations that change a quest's status, each taking the quest's string id.
 */
package com.elvovel.gamecomponents.client.dialogs.quests;

public interface QuestManagementCapable {
    public void markActive(String id);
    public void markCompleted(String id);
    public void skipQuest(String id);
}
