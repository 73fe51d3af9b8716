/*
 * Routes player messages onto the client's own display. In single player, sendMessage shows a
 * message directly through handlePacket; in multiplayer it does nothing. sendMessageOnClient shows
 * a message only if the local character owns one of the targets, and system messages go straight
 * to the game client.
 */
package com.elvovel.voidspace.client.services;

import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.communication.packets.MessagePacket;
import com.elvovel.voidspace.shared.services.MessageService;

public class ClientMessageService extends MessageService {

    public ClientMessageService(Simulator simulator) {
        super(simulator);
    }

    @Override
    public void sendMessage(String message, MessagePacket.MessageType messageType, MessagePacket.Importance importance, UPObjectReference... targets) {

        //only handled locally when playing single player
        if (((VoidspaceSimulator) simulator).getGameClient().isSinglePlayer()) {
            handlePacket(((VoidspaceSimulator) simulator).getGameClient(), message, messageType, importance);
        }
    }

    @Override
    public void sendMessageOnClient(String message, MessagePacket.MessageType messageType, MessagePacket.Importance importance, UPObjectReference... targets) {
        // Without a local character there is nobody to show the message to, so it is dropped.
        UPObjectReference localCharacter = simulator.getLocalCharacter();
        if (localCharacter == null)
            return;
        boolean foundTarget = false;
        // Each target is resolved to its owner, so a message aimed at something the local
        // character owns also matches. The loop keeps running after a match, but a single match is
        // enough.
        for (UPObjectReference target : targets) {
            if (localCharacter.equals(findOwner(target))) {
                foundTarget = true;
            }
        }
        // With no targets, or none owned by the local character, nothing is shown.
        if (!foundTarget)
            return;
        //the local character is a target, show the message
        handlePacket(((VoidspaceSimulator) simulator).getGameClient(), message, messageType, importance);
    }

    @Override
    public void showSystemMessageOnClient(String message) {
        ((VoidspaceSimulator) simulator).getGameClient().showSystemMessage(message);
    }
}
