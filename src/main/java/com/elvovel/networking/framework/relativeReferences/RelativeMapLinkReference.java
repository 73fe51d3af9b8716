/*
 * Resolves one chain step by following a named map link on the current aspect to the target stored
 * under a key. The key is held as serialized text and is deserialized into the map's key class on
 * every resolve. A null or empty key picks a random entry instead. The lookup runs inside the
 * simulator context's execute for the current reference, which hands the aspect to the lambda, and
 * the lambda's result becomes the step's result.
 */
package com.elvovel.networking.framework.relativeReferences;

import com.elvovel.common.shared.math.UPMath;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.reflection.AspectMetaClass;
import com.elvovel.networking.framework.reflection.AspectReflectionManager;
import com.elvovel.networking.framework.reflection.MetaClassLink;
import com.elvovel.networking.framework.types.Link;
import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.MapLink;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspectReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RelativeMapLinkReference extends RelativeReference {

    public final String linkName;
    public final String key;


    public RelativeMapLinkReference(RelativeReference nextChainElement, String linkName, String key) {
        super(nextChainElement);
        this.linkName = linkName;
        this.key = key;
    }

    @Override
    protected UPAspectReference resolveNext(Simulator simulator, UPAspectReference current) {
        return simulator.getContext().execute(current, true, (aspect) -> {

            AspectMetaClass metaClass = AspectReflectionManager.INSTANCE.getMetaClass(aspect.getClass());
            MetaClassLink metaClassLink = metaClass.getLinkByName(linkName);
            // A link name the aspect's meta class does not know is treated as a malformed
            // reference and throws, rather than ending the chain with null.
            if (metaClassLink == null)
                throw new IllegalArgumentException("Unable to find link " + linkName + " in aspect class " + current.getAspectClass().getCanonicalName());

            Link link = metaClassLink.get(aspect);
            if (!(link instanceof MapLink))
                throw new IllegalArgumentException("Link " + linkName + " in aspect class " + current.getAspectClass().getCanonicalName() + " is not a MapLink");

            MapLink mapLink = (MapLink) link;
            Map<?, ? extends LinkReference<?>> targets = mapLink.getTargets();

            // Retrieve target
            Object key;
            if (this.key == null || this.key.isEmpty()) {
                List keys = new ArrayList<>(targets.keySet());
                // An empty map gives null, which ends the chain.
                if (keys.isEmpty())
                    return null;
                // Example: with three keys and a random value of 0.5, the index is (int) 1.5 = 1,
                // so the second key in keySet iteration order is used.
                int targetIndex = (int) (UPMath.random() * keys.size());
                key = keys.get(targetIndex);
            } else {
                // The text is decoded into the map's key type so that targets.get receives a key
                // object of the right class rather than a string.
                key = SerializerFactory.deserialize(this.key, TypeAccessHelper.getKeyClass(mapLink));
            }

            LinkReference<?> target = targets.get(key);
            // A key that is absent and a key mapped to null both end the chain with null.
            return (target != null) ? target.aspectReference : null;

        });
    }

}
