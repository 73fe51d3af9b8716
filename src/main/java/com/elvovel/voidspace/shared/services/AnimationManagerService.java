/*
 * Holds the shared set of animation definitions and looks one up by sprite type key, either
 * directly or through a SpriteTypeReference's key. Lookups return null until setAnimationSets has
 * been called. On the client, every successful lookup also asks the simulator's resource manager
 * for the sprite type of each animation configuration in the found set, and the result of that
 * call is discarded.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.database.framework.shared.AnimationConfiguration;
import com.elvovel.database.framework.shared.AnimationSet;
import com.elvovel.database.framework.shared.AnimationSets;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.types.Simulator;

public class AnimationManagerService extends Service {

    private AnimationSets animationSets;

    public AnimationManagerService(Simulator simulator) {
        super(simulator);
    }

    public void setAnimationSets(AnimationSets animationSets) {
        this.animationSets = animationSets;
    }

    public AnimationSets getAnimationSets() {
        return animationSets;
    }

    public AnimationSet getAnimationSet(SpriteTypeReference spriteTypeReference) {
        return getAnimationSet(spriteTypeReference.key);
    }

    public AnimationSet getAnimationSet(String spriteTypeKey) {
        if (animationSets == null) {
            return null;
        }
        AnimationSet as = animationSets.getSets().get(spriteTypeKey);
        // This runs only on the client, and only when a set was found and its configuration map is
        // non-null; otherwise the set, or null, is returned unchanged.
        if (UPUtils.isClient() && (as != null) && (as.animationConfigs != null)) {
            for (AnimationConfiguration ac : as.animationConfigs.values()) {
                // Look up each animated sprite type on the client
                simulator.getResourceManager().getSpriteType(ac.animatedSpriteId);
            }
        }
        return as;
    }
}
