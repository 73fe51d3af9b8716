/*
 * Holds a lazily resolved, typed handle to one aspect of a simulator object, named by an object
 * reference and an aspect class. getAspect resolves the object through the UPObjectReference,
 * picks the aspect by class and caches it with the clear counters of the aspect and its simulator,
 * so a clear of either forces a fresh lookup. Equality, hashing and ordering use only the object
 * reference and aspect class, never the cached aspect.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.util.Dev;

/**
 * This class is used as a wrapper for storage of an aspect reference, so that a well-typed aspect can be obtained from an uid and
 * an aspect class.
 *
 * @param <A> The type of the Aspect
 */
public class UPAspectReference<A extends UPAspect> implements Comparable<UPAspectReference<?>> {

    /**
     * Cached aspect, null until resolved or after a failed lookup; the two counters below only
     * mean something while it is non-null.
     */
    protected A aspect = null;
    private Integer numSimulatorClears = null;
    private Integer numAspectClears = null;

    //Immutables
    protected final Class<A> aspectClass;
    protected final UPObjectReference objectRef;

    @SuppressWarnings("unchecked")
    public static <T extends UPAspect<?>> Class<UPAspectReference<T>> getTypedClass() {
        // The double cast through Class<?> is needed because Java has no class literal for a
        // parameterized type, so the same raw class object is returned for every T.
        return (Class<UPAspectReference<T>>) (Class<?>) UPAspectReference.class;
    }

    @SuppressWarnings("unchecked")
    public static <T extends UPAspect<?>> Class<UPAspectReference<T>> getTypedClass(Class<T> clazz) {
        // The argument is never read; it only lets the caller fix T by inference.
        return (Class<UPAspectReference<T>>) (Class<?>) UPAspectReference.class;
    }

    public UPAspectReference(UPObjectReference objectRef, Class<A> aspectClass) {
        super();

        Dev.checkNotNull(aspectClass);

        this.aspectClass = aspectClass;
        this.objectRef = objectRef;
    }

    public UPAspectReference(String uid, Class<A> aspectClass) {
        this(new UPObjectReference(uid), aspectClass);
    }

    /**
     * Records the clear counters at caching time so hasValidCache can detect a later clear; for
     * example, cached at simulator count 2, a clear raising it to 3 makes the next getAspect look
     * the aspect up again.
     */
    void setAspect(A aspect) {
        this.aspect = aspect;
        this.numAspectClears = aspect.getNumClears();
        this.numSimulatorClears = aspect.getSimulator().getNumClears();
    }

    public UPAspectReference(A aspect) {
        // The unchecked cast takes the runtime class of the given aspect, so aspectClass is its
        // concrete class rather than any supertype.
        this(aspect.getObject().getReference(), (Class<A>) aspect.getClass());
        setAspect(aspect);
    }

    public Class<A> getAspectClass() {
        return aspectClass;
    }

    public UPObjectReference getObjectReference() {
        return objectRef;
    }

    A getAspect(Simulator simulator) {
        return getAspect(simulator, true);
    }

    A getAspect(Simulator simulator, boolean exceptionOnNull) {
        // On a stale cache the lookup runs again; with exceptionOnNull true a missing object
        // throws from objectRef and a missing aspect throws here, while with false both cases
        // return null.
        if (!hasValidCache(simulator)) {
            UPObject object = objectRef.getObject(simulator, exceptionOnNull);
            if (object == null) {
                aspect = null;
            } else {
                A asp = object.getAspect(aspectClass);
                if (asp != null) {
                    setAspect(asp);
                } else {
                    aspect = null;
                    if (exceptionOnNull)
                        throw new IllegalStateException("Aspect could not be found for class '" + aspectClass + "' in " + objectRef);
                }
            }
        }
        return aspect;
    }

    public boolean hasValidCache(Simulator simulator) {
        return aspect != null &&
               simulator == aspect.getSimulator() &&
               simulator.getNumClears() == numSimulatorClears &&
               aspect.getNumClears() == numAspectClears &&
               objectRef.hasValidCache(simulator);
    }

    @Override
    public String toString() {
        String str = "ARef[";
        if (aspect != null)
            str += aspect;
        else
            str += objectRef.toString() + "," + aspectClass;

        return str + "]";
    }

    @Override
    public int compareTo(UPAspectReference other) {
        int comparison = objectRef.compareTo(other.objectRef);
        if (comparison == 0)
            return aspectClass.getCanonicalName().compareTo(other.aspectClass.getCanonicalName());
        else
            return comparison;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        result = prime * result + ((aspectClass == null) ? 0 : aspectClass.hashCode());
        result = prime * result + ((objectRef == null) ? 0 : objectRef.hashCode());

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null) return false;

        if (getClass() != obj.getClass()) return false;

        UPAspectReference other = (UPAspectReference) obj;
        if (aspectClass == null) {
            if (other.aspectClass != null) return false;
        } else if (!aspectClass.equals(other.aspectClass)) return false;

        if (objectRef == null) {
            return !(other.objectRef != null);
        } else return objectRef.equals(other.objectRef);
    }

    public String getUid() {
        return objectRef.getUid();
    }
}
