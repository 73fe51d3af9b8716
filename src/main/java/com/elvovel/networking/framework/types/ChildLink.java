package com.elvovel.networking.framework.types;

/**
 * @param <A> Aspect type
 * @param <O> Owning aspect type
 */
public interface ChildLink<A extends UPAspect, O extends UPAspect> {

}
