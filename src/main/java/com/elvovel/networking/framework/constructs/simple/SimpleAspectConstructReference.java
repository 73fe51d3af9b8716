/*
 * Value-style reference to one aspect of an object construct. Both equals and hashCode are built
 * from the aspect class together with the object reference. So two instances made from the same
 * object reference and aspect class count as the same key in hash sets and maps.
 */
package com.elvovel.networking.framework.constructs.simple;

import com.elvovel.networking.framework.constructs.AspectConstructReference;
import com.elvovel.networking.framework.constructs.ObjectConstructReference;
import com.elvovel.networking.framework.types.UPAspect;

public class SimpleAspectConstructReference<T extends UPAspect> implements AspectConstructReference<T>
{
    private final ObjectConstructReference objectConstructReference;
    private final Class<T> aspectClass;

    /**
     * Neither argument is checked here, but equals and hashCode dereference both fields, so a null
     * for either makes those methods throw.
     */
    public SimpleAspectConstructReference(ObjectConstructReference object, Class<T> aspectClass) {
        this.objectConstructReference = object;
        this.aspectClass = aspectClass;
    }

    @Override
    public Class<T> getAspectClass() {
        return aspectClass;
    }

    @Override
    public ObjectConstructReference getObjectConstructReference() {
        return objectConstructReference;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means subclasses and other
        // AspectConstructReference implementations never compare equal to this class.
        if (o == null || getClass() != o.getClass()) return false;

        SimpleAspectConstructReference<?> that = (SimpleAspectConstructReference<?>) o;

        if (!aspectClass.equals(that.aspectClass)) return false;
        return objectConstructReference.equals(that.objectConstructReference);
    }

    @Override
    public int hashCode() {
        int result = aspectClass.hashCode();
        // Combines the two hashes with the usual 31 multiplier: the class hash times 31, plus the
        // object reference's hash.
        result = 31 * result + objectConstructReference.hashCode();
        return result;
    }
}
