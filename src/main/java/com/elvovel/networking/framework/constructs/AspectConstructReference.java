/*
 * Points at one aspect of an object construct by pairing the object's reference with the aspect
 * class. It is itself usable wherever an object reference is expected.
 */
package com.elvovel.networking.framework.constructs;

import com.elvovel.networking.framework.types.UPAspect;

public interface AspectConstructReference<T extends UPAspect> extends ObjectConstructReference
{
    Class<T> getAspectClass();
    ObjectConstructReference getObjectConstructReference();
}
