/*
 * Resolves one chain step to the parent of the current object. The parent comes from the parent
 * link of the object's physical core aspect, and the result is the aspect reference held in that
 * link, or null when no parent link is set.
 */
package com.elvovel.networking.framework.relativeReferences;

import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

public class RelativeParentReference extends RelativeReference {

    public RelativeParentReference(RelativeReference nextChainElement) {
        super(nextChainElement);
    }

    @Override
    protected UPAspectReference resolveNext(Simulator simulator, UPAspectReference current) {
        // try-with-resources closes the entered object after the link is read, including when
        // reading throws.
        try (UPObject object = simulator.getContext().enter(current.getObjectReference())) {
            UPPhysicalCoreAspect physical = object.getAspect(UPPhysicalCoreAspect.class);
            LinkReference<?> parentReference = physical.getParentLink();
            return (parentReference != null) ? parentReference.aspectReference : null;
        }
    }

}
