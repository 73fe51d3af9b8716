/*
 * Base for aspects that carry a single link named MainBuilder and a multi-link named Helpers, both
 * targeting CharacterAspect; subclasses build on these links.
 */
package com.elvovel.networking.framework.aspects;

import com.elvovel.networking.framework.types.MultiDirectLink;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.SingleDirectLink;
import com.elvovel.networking.framework.types.UPAspect;

public abstract class ActiveInventionBaseAspect<T extends ActiveInventionBaseAspect<T>> extends UPAspect<T> {

    public final SingleDirectLink<ActiveInventionBaseAspect, CharacterAspect> LINK_MainBuilder = new SingleDirectLink<>(this);
    public final MultiDirectLink<ActiveInventionBaseAspect, CharacterAspect> LINK_Helpers = new MultiDirectLink<>(this);

    public ActiveInventionBaseAspect(Simulator simulator) {
        super(simulator);
    }
}
