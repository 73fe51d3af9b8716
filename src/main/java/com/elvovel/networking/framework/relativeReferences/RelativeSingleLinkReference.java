/*
 * Resolves one chain step by following a named single link on the current aspect to its one
 * target. Unlike the map and multi link steps, it fetches the aspect directly through
 * TypeAccessHelper rather than inside the context's execute. The link is found on the meta class
 * of the aspect's runtime class. An unknown name or a link that is not a SingleLink throws
 * IllegalArgumentException, while an unset target returns null and so ends the chain.
 */
package com.elvovel.networking.framework.relativeReferences;

import com.elvovel.networking.framework.reflection.AspectMetaClass;
import com.elvovel.networking.framework.reflection.AspectReflectionManager;
import com.elvovel.networking.framework.reflection.MetaClassLink;
import com.elvovel.networking.framework.types.Link;
import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.SingleLink;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;

public class RelativeSingleLinkReference extends RelativeReference {

    public final String linkName;


    public RelativeSingleLinkReference(RelativeReference nextChainElement, String linkName) {
        super(nextChainElement);
        this.linkName = linkName;
    }

    @Override
    protected UPAspectReference resolveNext(Simulator simulator, UPAspectReference current) {
        UPAspect aspect = TypeAccessHelper.getAspect(current, simulator);

        AspectMetaClass metaClass = AspectReflectionManager.INSTANCE.getMetaClass(aspect.getClass());
        MetaClassLink metaClassLink = metaClass.getLinkByName(linkName);
        if (metaClassLink == null)
            throw new IllegalArgumentException("Unable to find link " + linkName + " in aspect class " + current.getAspectClass().getCanonicalName());

        // The meta-class link reads this link's value from the given aspect instance.
        Link link = metaClassLink.get(aspect);
        if (!(link instanceof SingleLink))
            throw new IllegalArgumentException("Link " + linkName + " in aspect class " + current.getAspectClass().getCanonicalName() + " is not a SingleLink");

        SingleLink singleLink = (SingleLink) link;
        LinkReference<?> target = singleLink.getTarget();
        // A null target makes resolve stop the chain and return null.
        return (target != null) ? target.aspectReference : null;
    }

}
