/*
 * Packet carrying an Effect instance alongside a Class token bounded to Effect subtypes, both as
 * public fields.
 */
package com.elvovel.voidspace.shared.communication.packets;

import com.elvovel.networking.framework.communication.packets.AbstractPacket;
import com.elvovel.voidspace.shared.services.effects.Effect;

public class EffectPacket extends AbstractPacket {

    public Effect effect;
    public Class<? extends Effect> effectClass;

}
