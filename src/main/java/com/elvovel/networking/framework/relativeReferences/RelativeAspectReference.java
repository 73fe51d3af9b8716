/*
 * Resolves one chain step by moving from the current aspect to another aspect of the same object,
 * chosen by class. The class is given either directly or as a serialized simple name, which is the
 * form URL parsing produces. In the name form, getAspectClass looks up the class through the
 * reflection manager on first use and keeps it. resolveNext loads the object behind the current
 * reference and returns the first aspect that getAspectsForSuperclass reports for that class.
 */
package com.elvovel.networking.framework.relativeReferences;

import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.reflection.AspectReflectionManager;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;

import java.util.List;

public class RelativeAspectReference<A extends UPAspect> extends RelativeReference {
    private Class<A> aspectClass;
    public final String aspectClassName;


    public RelativeAspectReference(RelativeReference nextChainElement, Class<A> aspectClass) {
        // The simple name comes from SerializerFactory, so it matches what the URL serializer
        // writes.
        this(nextChainElement, SerializerFactory.getSimpleName(aspectClass));
        this.aspectClass = aspectClass;
    }

    public RelativeAspectReference(RelativeReference nextChainElement, String aspectClassName) {
        super(nextChainElement);
        this.aspectClassName = aspectClassName;
    }

    public Class<A> getAspectClass() {
        // Only the name constructor leaves this null, so the lookup by name runs once and later
        // calls reuse the field.
        if (aspectClass == null)
            aspectClass = (Class<A>) (Class) AspectReflectionManager.INSTANCE.getAspectClass(aspectClassName);
        return aspectClass;
    }

    @Override
    protected UPAspectReference<A> resolveNext(Simulator simulator, UPAspectReference current) {
        UPObject object = TypeAccessHelper.getObject(current.getObjectReference(), simulator);
        List<? extends UPAspect> aspects = object.getAspectsForSuperclass(getAspectClass());
        // An object without a matching aspect yields null, and resolve stops the chain on null.
        if (aspects == null || aspects.isEmpty()) return null;
        // When several aspects match, the first in the returned list is used.
        return aspects.get(0).getReference();
    }

}
