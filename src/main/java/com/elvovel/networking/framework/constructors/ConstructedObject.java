/*
 * Common contract for an object being built: aspects are looked up by class to set field defaults,
 * then finishConstruction yields the result.
 */
package com.elvovel.networking.framework.constructors;

import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPObjectReference;

public abstract class ConstructedObject<T> {

    public abstract T finishConstruction(Constructor.ConstructConfig config);

    public abstract <A extends UPAspect> ConstructedAspect<A> getAspect(Class<A> aspectClass);

    public abstract UPObjectReference getReference();
}
