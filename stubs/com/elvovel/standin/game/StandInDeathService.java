package com.elvovel.standin.game;

import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.services.DeathService;
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.server.BaseClientConnection;
import com.elvovel.networking.server.GameInstanceBase;
import com.elvovel.voidspace.shared.communication.packets.DeathPacket;

/**
 * Stand-in game server (not the game's real server): the death service. When a character falls
 * unconscious, dies or comes to again, the player playing it gets a DeathPacket with its state and
 * cause, the packet the client's death screen is driven by (single player hands itself the same).
 */
class StandInDeathService extends DeathService {

    private final GameInstanceBase game;

    StandInDeathService(Simulator simulator, GameInstanceBase game) {
        super(simulator);
        this.game = game;
    }

    @Override
    public void onCharacterUnconscious(UPObjectReference character, DestructionCause cause) {
        send(character, CharacterAspect.CharacterState.UNCONSCIOUS, cause);
    }

    @Override
    public void onCharacterDeath(UPObjectReference character, DestructionCause cause) {
        send(character, CharacterAspect.CharacterState.DEAD, cause);
    }

    @Override
    public void onCharacterConscious(UPObjectReference character) {
        send(character, CharacterAspect.CharacterState.CONSCIOUS, null);
    }

    private void send(UPObjectReference character, CharacterAspect.CharacterState state, DestructionCause cause) {
        DeathPacket packet = new DeathPacket();
        packet.state = state;
        packet.cause = cause;
        for (BaseClientConnection client : game.getClients())
            if (character.equals(client.getUserReference().getObjectReference()))
                client.getPacketSystem().sendPacket(packet);
    }
}
