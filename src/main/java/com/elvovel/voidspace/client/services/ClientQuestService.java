package com.elvovel.voidspace.client.services;

import com.elvovel.gefcommon.shared.elements.Quest;
import com.elvovel.networking.framework.communication.packets.QuestPacket;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.services.quests.QuestService;

import java.util.ArrayList;
import java.util.List;

/**
 * Every operation sends a QuestPacket. The characterRef parameters are never put into the packet;
 * only the action type and its payload are sent.
 */
public class ClientQuestService extends QuestService {

    public ClientQuestService(Simulator simulator) {
        super(simulator);
    }

    @Override
    public void updateIdeasObjective(UPObjectReference characterRef, List<String> ideas) {
        QuestPacket packet = new QuestPacket();
        packet.actionType = QuestPacket.ActionType.IDEAS_UPDATE;
        // Copies the list, so later changes by the caller don't alter the packet.
        packet.ideas = new ArrayList<>(ideas);
        ((VoidspaceSimulator) simulator).getGameClient().getPacketSystem().sendPacket(packet);
    }

    @Override
    public void updateSkillsObjective(UPObjectReference characterRef, List<String> skills) {
        QuestPacket packet = new QuestPacket();
        packet.actionType = QuestPacket.ActionType.SKILLS_UPDATE;
        packet.skills = new ArrayList<>(skills);
        ((VoidspaceSimulator) simulator).getGameClient().getPacketSystem().sendPacket(packet);
    }

    /**
     * Requests the quests from the server.
     *
     * @param characterRef The {@link UPObjectReference} to the character to update quests for.
     */
    @Override
    public void updateQuests(UPObjectReference characterRef) {
        QuestPacket packet = new QuestPacket();
        packet.actionType = QuestPacket.ActionType.LOAD;
        ((VoidspaceSimulator) simulator).getGameClient().getPacketSystem().sendPacket(packet);
    }

    /**
     * See {@link #updateQuests(UPObjectReference)}
     *
     * @param characterRef The {@link UPObjectReference} to the character
     *                     to get the current quests for.
     */
    @Override
    public void getCurrentQuests(UPObjectReference characterRef) {
        // Sends the same LOAD request as updateQuests. Nothing is returned here; the current
        // quests arrive later in the server's reply.
        QuestPacket packet = new QuestPacket();
        packet.actionType = QuestPacket.ActionType.LOAD;
        ((VoidspaceSimulator) simulator).getGameClient().getPacketSystem().sendPacket(packet);
    }

    @Override
    public void restartNoobQuests(UPObjectReference characterRef) {
        QuestPacket packet = new QuestPacket();
        packet.actionType = QuestPacket.ActionType.RESTART_NOOB;
        ((VoidspaceSimulator) simulator).getGameClient().getPacketSystem().sendPacket(packet);
    }

    /**
     * Marks the given quest as skipped.
     *
     * @param quest The quest to mark as skipped.
     */
    public void markSkipped(Quest quest) {
        QuestPacket packet = new QuestPacket();
        packet.actionType = QuestPacket.ActionType.MARK_SKIPPED;
        // Each mark call sends a single quest in its own packet.
        packet.quests.add(quest);
        ((VoidspaceSimulator) simulator).getGameClient().getPacketSystem().sendPacket(packet);
    }

    /**
     * Marks the given quest as active.
     *
     * @param quest The quest to mark as active.
     */
    public void markActive(Quest quest) {
        QuestPacket packet = new QuestPacket();
        packet.actionType = QuestPacket.ActionType.MARK_ACTIVE;
        packet.quests.add(quest);
        ((VoidspaceSimulator) simulator).getGameClient().getPacketSystem().sendPacket(packet);
    }

    /**
     * Marks the given quest as completed.
     *
     * @param quest The quest to mark as completed.
     */
    public void markCompleted(Quest quest) {
        QuestPacket packet = new QuestPacket();
        packet.actionType = QuestPacket.ActionType.MARK_COMPLETED;
        packet.quests.add(quest);
        ((VoidspaceSimulator) simulator).getGameClient().getPacketSystem().sendPacket(packet);
    }

}
