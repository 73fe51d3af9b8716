/*
 * Resolves one chain step by following a named multi link on the current aspect to the target at a
 * list index. An index of -1 picks a random target, and -1 is what the URL parser produces for an
 * empty or "rnd" index. The lookup runs inside the simulator context's execute for the current
 * reference. An unknown link name or a link of the wrong kind throws, while an empty list or an
 * index past the end gives null.
 */
package com.elvovel.networking.framework.relativeReferences;

import com.elvovel.common.shared.math.UPMath;
import com.elvovel.networking.framework.reflection.AspectMetaClass;
import com.elvovel.networking.framework.reflection.AspectReflectionManager;
import com.elvovel.networking.framework.reflection.MetaClassLink;
import com.elvovel.networking.framework.types.Link;
import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.MultiLink;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;

import java.util.List;

public class RelativeMultiLinkReference extends RelativeReference {

    public final String linkName;
    public final int index;


    public RelativeMultiLinkReference(RelativeReference nextChainElement, String linkName, int index) {
        super(nextChainElement);
        this.linkName = linkName;
        this.index = index;
    }

    @Override
    protected UPAspectReference resolveNext(Simulator simulator, UPAspectReference current) {
        return simulator.getContext().execute(current, true, (aspect) -> {

            AspectMetaClass metaClass = AspectReflectionManager.INSTANCE.getMetaClass(aspect.getClass());
            MetaClassLink metaClassLink = metaClass.getLinkByName(linkName);
            if (metaClassLink == null)
                throw new IllegalArgumentException("Unable to find link " + linkName + " in aspect class " + current.getAspectClass().getCanonicalName());

            Link link = metaClassLink.get(aspect);
            if (!(link instanceof MultiLink))
                throw new IllegalArgumentException("Link " + linkName + " in aspect class " + current.getAspectClass().getCanonicalName() + " is not a MultiLink");

            MultiLink multiLink = (MultiLink) link;
            List<? extends LinkReference<? extends UPAspect>> targets = multiLink.getTargets();

            // Retrieve target
            int index;
            // Example: with 4 targets and a random value of 0.3, the index is (int) 1.2 = 1.
            if (this.index == -1) {
                if (targets.isEmpty()) return null;
                index = (int) (UPMath.random() * targets.size());
            } else {
                // An index past the end ends the chain with null instead of throwing.
                if (this.index >= targets.size()) return null;
                index = this.index;
            }

            LinkReference<?> target = targets.get(index);
            // A null entry in the list also ends the chain.
            return (target != null) ? target.aspectReference : null;

        });
    }

}
