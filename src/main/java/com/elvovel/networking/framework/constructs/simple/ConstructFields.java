/*
 * Fluent builder that collects field constructs into a hash set and hands out a read-only view of
 * that set.
 */
package com.elvovel.networking.framework.constructs.simple;

import com.elvovel.networking.framework.constructs.FieldConstruct;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ConstructFields {

    private final Set<FieldConstruct<?>> constructs;
    /**
     * This is a live view, not a copy, so fields added through simpleField after asSet was called
     * still show up in the set it returned.
     */
    private final Set<FieldConstruct<?>> constructs_view;

    public ConstructFields() {
        constructs = new HashSet<>();
        constructs_view = Collections.unmodifiableSet(constructs);
    }

    /**
     * Always records an initial value, even a null one, and returns this so calls can be chained.
     */
    public <T> ConstructFields simpleField(String fieldName, T initialValue) {
        constructs.add(new SimpleFieldConstruct<>(fieldName, initialValue));
        return this;
    }

    public Set<FieldConstruct<?>> asSet() {
        return constructs_view;
    }
}
