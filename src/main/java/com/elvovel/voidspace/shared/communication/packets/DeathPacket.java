/*
 * Packet carrying a DestructionCause together with a CharacterAspect.CharacterState value, both
 * public fields left null until assigned.
 */
package com.elvovel.voidspace.shared.communication.packets;

import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.communication.packets.AbstractPacket;
import com.elvovel.networking.framework.types.DestructionCause;

public class DeathPacket extends AbstractPacket {

    public DestructionCause cause;
    public CharacterAspect.CharacterState state;

}
