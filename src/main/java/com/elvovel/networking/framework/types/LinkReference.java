/*
 * Identifies one link slot by the owning aspect's reference plus the link's index on that aspect,
 * and carries an optional key alongside. Equality, hashing and toString use only the aspect
 * reference and index, so references that differ only by key compare equal.
 */
package com.elvovel.networking.framework.types;

public abstract class LinkReference<A extends UPAspect> {

    public final UPAspectReference<A> aspectReference;
    final int index;
    final Object key;

    public LinkReference(UPAspectReference<A> aspectReference, int index, Object key) {
        this.aspectReference = aspectReference;
        this.index = index;
        this.key = key;
    }

    /**
     * Matches a live Link when its owning aspect's reference and registration index equal this
     * one's; the key is not compared.
     */
    public boolean refersTo(Link link) {
        return link.aspect.getReference().equals(this.aspectReference) && link.index == this.index;
    }

    public Object getKey() {
        return key;
    }

    public UPAspectReference<A> getAspectReference() {
        return aspectReference;
    }

    /**
     * Returns null instead of failing when no aspect reference is held.
     */
    public UPObjectReference getObjectReference() {
        return aspectReference == null ? null : aspectReference.getObjectReference();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LinkReference<?> that = (LinkReference<?>) o;
        if (index != that.index) return false;
        return aspectReference.equals(that.aspectReference);
    }

    @Override
    public int hashCode() {
        int result = aspectReference.hashCode();
        result = 31 * result + index;
        return result;
    }

    @Override
    public String toString() {
        return "LinkReference{" +
                "aspectReference=" + aspectReference +
                ", index=" + index +
                '}';
    }

}
