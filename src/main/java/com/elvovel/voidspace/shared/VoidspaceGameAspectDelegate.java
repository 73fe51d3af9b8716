/*
 * Aspect delegate whose tick can come from an external provider; with a null provider it reports
 * the framework's own tick.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.networking.framework.types.DelegateMode;
import com.elvovel.networking.framework.types.GameAspectDelegate;
import com.elvovel.networking.framework.types.UPAspect;

public class VoidspaceGameAspectDelegate<A extends UPAspect<A>> extends GameAspectDelegate<A> {

    private final DelegateTickProvider delegateTickProvider;

    public VoidspaceGameAspectDelegate(A aspect, DelegateTickProvider delegateTickProvider, DelegateMode delegateMode) {
        super(aspect, delegateMode);
        this.delegateTickProvider = delegateTickProvider;
    }

    @Override
    public int getTick() {
        // A provider, when present, takes precedence over the superclass tick.
        if (delegateTickProvider != null) {
            return delegateTickProvider.getTick();
        }

        return super.getTick();
    }
}
