/*
 * Gives game code one abstract sink for server-side messages (sendMessage) and one for client-side
 * messages (sendMessageOnClient). Each final overload fills in the message type (SYSTEM, GAME or
 * SERVER_ERROR), passes null when no importance is given, and converts aspect references to object
 * references through toObjectRefs before it reaches one of those two. handlePacket hands an
 * incoming message to the GameClient for display. findOwner resolves an object to its owner by
 * walking controller links and parents.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.shared.communication.packets.MessagePacket;

public abstract class MessageService extends Service {

    protected MessageService(Simulator simulator) {
        super(simulator);
    }


    /**
     * Builds an array of the same length holding each aspect reference's object reference, in the
     * same order; an empty input yields an empty array, and every element must be non-null because
     * getObjectReference is called on it.
     */
    private static UPObjectReference[] toObjectRefs(UPAspectReference[] aspectRefs) {
        UPObjectReference[] objectRefs = new UPObjectReference[aspectRefs.length];
        for (int i = 0; i < aspectRefs.length; i++)
            objectRefs[i] = aspectRefs[i].getObjectReference();
        return objectRefs;
    }

    /**
     * Displays the message on the given client as it is, with no target or owner check here.
     */
    public void handlePacket(GameClient gameClient, String messageText, MessagePacket.MessageType type, MessagePacket.Importance importance) {
        gameClient.showMessage(messageText, type, importance);
    }

    /**
     * Every non-client overload below ends in this method, so subclasses decide how targets are
     * reached; importance may be null.
     */
    public abstract void sendMessage(String messageText, MessagePacket.MessageType type, MessagePacket.Importance importance, UPObjectReference... targets);


    /**
     * Client-side counterpart of sendMessage: every OnClient overload below ends here, again with
     * importance possibly null.
     */
    public abstract void sendMessageOnClient(String messageText, MessagePacket.MessageType type, MessagePacket.Importance importance, UPObjectReference... targets);

    /**
     * Omitting importance passes null, and once the targets are converted the call can only match
     * the abstract UPObjectReference overload above.
     */
    public final void sendMessage(String messageText, MessagePacket.MessageType type, UPAspectReference... targets) {
        sendMessage(messageText, type, null, toObjectRefs(targets));
    }

    /**
     * Example chain: sendSystemMessage(text, aspectRefs) converts the refs and calls the
     * UPObjectReference overload, which adds a null importance, and that ends in sendMessage(text,
     * SYSTEM, null, objectRefs).
     */
    public final void sendSystemMessage(String messageText, UPAspectReference... targets) {
        sendSystemMessage(messageText, toObjectRefs(targets));
    }

    public final void sendSystemMessage(String messageText, UPObjectReference... targets) {
        // The null is taken as the importance, so this call reaches the overload that fixes the
        // type to SYSTEM.
        sendSystemMessage(messageText, null, targets);
    }

    public final void sendSystemMessage(String messageText, MessagePacket.Importance importance, UPAspectReference... targets) {
        sendMessage(messageText, MessagePacket.MessageType.SYSTEM, importance, toObjectRefs(targets));
    }

    public final void sendSystemMessage(String messageText, MessagePacket.Importance importance, UPObjectReference... targets) {
        sendMessage(messageText, MessagePacket.MessageType.SYSTEM, importance, targets);
    }

    /**
     * Takes no targets, unlike the other OnClient methods, so which client shows the text is left
     * to the subclass.
     */
    public abstract void showSystemMessageOnClient(String messageText);

    /**
     * Same chain as the system variants, but the type ends up as GAME.
     */
    public final void sendGameMessage(String messageText, UPAspectReference... targets) {
        sendGameMessage(messageText, toObjectRefs(targets));
    }

    public final void sendGameMessage(String messageText, UPObjectReference... targets) {
        sendGameMessage(messageText, null, targets);
    }

    public final void sendGameMessage(String messageText, MessagePacket.Importance importance, UPAspectReference... targets) {
        sendMessage(messageText, MessagePacket.MessageType.GAME, importance, toObjectRefs(targets));
    }

    public final void sendGameMessage(String messageText, MessagePacket.Importance importance, UPObjectReference... targets) {
        sendMessage(messageText, MessagePacket.MessageType.GAME, importance, targets);
    }

    /**
     * Same chain again, with type SERVER_ERROR.
     */
    public final void sendServerErrorMessage(String messageText, UPAspectReference... targets) {
        sendServerErrorMessage(messageText, toObjectRefs(targets));
    }

    public final void sendServerErrorMessage(String messageText, UPObjectReference... targets) {
        sendServerErrorMessage(messageText, null, targets);
    }

    public final void sendServerErrorMessage(String messageText, MessagePacket.Importance importance, UPAspectReference... targets) {
        sendMessage(messageText, MessagePacket.MessageType.SERVER_ERROR, importance, toObjectRefs(targets));
    }

    public final void sendServerErrorMessage(String messageText, MessagePacket.Importance importance, UPObjectReference... targets) {
        sendMessage(messageText, MessagePacket.MessageType.SERVER_ERROR, importance, targets);
    }

    public final void sendMessage(String messageText, MessagePacket.MessageType type, MessagePacket.Importance importance, UPAspectReference... targets) {
        sendMessage(messageText, type, importance, toObjectRefs(targets));
    }

    /**
     * The client-side chains mirror the server-side ones above and end in the abstract
     * sendMessageOnClient.
     */
    public final void sendMessageOnClient(String messageText, MessagePacket.MessageType type, UPAspectReference... targets) {
        sendMessageOnClient(messageText, type, null, toObjectRefs(targets));
    }

    public final void sendSystemMessageOnClient(String messageText, UPAspectReference... targets) {
        sendSystemMessageOnClient(messageText, toObjectRefs(targets));
    }

    public final void sendSystemMessageOnClient(String messageText, UPObjectReference... targets) {
        sendSystemMessageOnClient(messageText, null, targets);
    }

    public final void sendSystemMessageOnClient(String messageText, MessagePacket.Importance importance, UPAspectReference... targets) {
        sendMessageOnClient(messageText, MessagePacket.MessageType.SYSTEM, importance, toObjectRefs(targets));
    }

    public final void sendSystemMessageOnClient(String messageText, MessagePacket.Importance importance, UPObjectReference... targets) {
        sendMessageOnClient(messageText, MessagePacket.MessageType.SYSTEM, importance, targets);
    }

    public final void sendGameMessageOnClient(String messageText, UPAspectReference... targets) {
        sendGameMessageOnClient(messageText, toObjectRefs(targets));
    }

    public final void sendGameMessageOnClient(String messageText, UPObjectReference... targets) {
        sendGameMessageOnClient(messageText, null, targets);
    }

    public final void sendGameMessageOnClient(String messageText, MessagePacket.Importance importance, UPAspectReference... targets) {
        sendMessageOnClient(messageText, MessagePacket.MessageType.GAME, importance, toObjectRefs(targets));
    }

    public final void sendGameMessageOnClient(String messageText, MessagePacket.Importance importance, UPObjectReference... targets) {
        sendMessageOnClient(messageText, MessagePacket.MessageType.GAME, importance, targets);
    }

    public final void sendMessageOnClient(String messageText, MessagePacket.MessageType type, MessagePacket.Importance importance, UPAspectReference... targets) {
        sendMessageOnClient(messageText, type, importance, toObjectRefs(targets));
    }

    /**
     * Attempts to find the player that owns the specified object by following the controller/parent
     * hierarchy upwards (starting at the specified object itself)
     */
    protected UPObjectReference findOwner(UPObjectReference targetRef) {
        final UPObjectReference charRef;
        // A target that is itself a character is its own owner and needs no walk or read context.
        if (hasAspect(targetRef, CharacterAspect.class)) {
            charRef = targetRef;
        } else {
            charRef = inReturningReadOnlyContext(targetRef, target -> {
                UPObjectReference currentRef = targetRef;
                // The walk stops and returns null when the parent chain ends or reaches an object
                // that is no longer simulating.
                while (currentRef != null && isSimulating(currentRef)) {
                    try (UPObject current = enterReadOnlyContext(currentRef)) {
                        ControllableAspect controllable = current.getAspect(ControllableAspect.class);
                        if (controllable != null) {
                            // The controller link is checked before the character test, so a
                            // controlled ancestor reports its controller's object even if it also
                            // holds a CharacterAspect.
                            LinkReference<ControllerAspect> controllerLinkRef = controllable.getController();
                            if (controllerLinkRef != null) {
                                // The controller's object is returned without checking it for a
                                // CharacterAspect; for example, a ship part with neither aspect
                                // climbs to its ship, and if the ship's controller link points at
                                // a pilot, the pilot's object is the result.
                                return controllerLinkRef.getAspectReference().getObjectReference();
                            }
                        }
                        if (current.getAspect(CharacterAspect.class) != null) {
                            return currentRef;
                        }
                        // No link and no character were found, so the walk moves one level up the
                        // parent chain and repeats.
                        currentRef = current.getCoreAspect().getParentObject();
                    }
                }
                return null;
            });
        }
        return charRef;
    }
}
