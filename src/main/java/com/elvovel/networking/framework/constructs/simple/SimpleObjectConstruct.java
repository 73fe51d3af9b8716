/*
 * Mutable blueprint for one object: an optional uid plus a set of aspect constructs. Each instance
 * makes its own SimpleObjectConstructReference when it is created and getReference returns it, so
 * links can point at the object before any uid is set.
 */
package com.elvovel.networking.framework.constructs.simple;

import com.elvovel.networking.framework.constructs.AspectConstruct;
import com.elvovel.networking.framework.constructs.ObjectConstruct;
import com.elvovel.networking.framework.constructs.ObjectConstructReference;
import com.elvovel.networking.framework.relativeReferences.RelativeReferenceUrl;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This class represents a blueprint for an object,
 * made up of a uid and a set of aspect constructs.
 */
public class SimpleObjectConstruct implements ObjectConstruct
{
    /**
     * Set once per instance and not tied to uid, so calling setUid leaves it unchanged.
     */
    protected ObjectConstructReference reference = new SimpleObjectConstructReference();
    protected String uid;
    protected Set<AspectConstruct<?>> aspectConstructs;

    public SimpleObjectConstruct(String uid, Set<AspectConstruct<?>> aspectConstructs) {
        this.uid = uid;
        this.aspectConstructs = aspectConstructs;
    }

    protected SimpleObjectConstruct() {
        // Starts with a null uid and an empty set that keeps insertion order, for subclasses to
        // fill in.
        this(null, new LinkedHashSet<>());
    }
    public SimpleObjectConstruct(Set<AspectConstruct<?>> aspectConstructs) {
        this(null, aspectConstructs);
    }
    public SimpleObjectConstruct(AspectConstruct<?>... aspectConstructs) {
        // The varargs are copied into a LinkedHashSet, which keeps argument order and drops an
        // aspect construct passed twice.
        this(null, new LinkedHashSet<>(Arrays.asList(aspectConstructs)));
    }

    /**
     * A null url returns null instead of building a RelativeReferenceUrl.
     */
    public static RelativeReferenceUrl createUrl(String url) {
        if (url == null)
            return null;

        return new RelativeReferenceUrl(url);
    }

    @Override
    public Set<AspectConstruct<?>> getAspects()
    {
        return aspectConstructs;
    }

    /**
     * Every constructor except the two-argument one leaves uid null until this is called.
     */
    public void setUid(String uid)
    {
        this.uid = uid;
    }

    @Override
    public String getUid()
    {
        return uid;
    }

    @Override
    public ObjectConstructReference getReference()
    {
        return reference;
    }
}
