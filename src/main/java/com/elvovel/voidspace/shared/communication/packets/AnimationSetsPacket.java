/*
 * Carries an AnimationSets value as packet payload through a plain getter and setter; the field
 * stays null until setAnimationSets is called.
 */
package com.elvovel.voidspace.shared.communication.packets;

import com.elvovel.database.framework.shared.AnimationSets;
import com.elvovel.networking.framework.communication.packets.AbstractPacket;

public class AnimationSetsPacket extends AbstractPacket {

    private AnimationSets animationSets;

    public AnimationSets getAnimationSets() {
        return animationSets;
    }

    public void setAnimationSets(AnimationSets animationSets) {
        this.animationSets = animationSets;
    }

}
