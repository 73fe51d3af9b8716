/*
 * Immutable field blueprint that tells apart a field with no initial value from one whose initial
 * value is null.
 */
package com.elvovel.networking.framework.constructs.simple;

import com.elvovel.networking.framework.constructs.FieldConstruct;

public class SimpleFieldConstruct<T> implements FieldConstruct<T>
{
    /**
     * Marks an initial value as present even when initialValue is null, so a field can be
     * deliberately set to null.
     */
    public SimpleFieldConstruct(String fieldName, T initialValue) {
        this(fieldName, true, initialValue);
    }

    // No initial value is provided, so hasInitialValue() reports false.
    public SimpleFieldConstruct(String fieldName) {
        this(fieldName, false, null);
    }

    /**
     * Used by both public constructors; the flag records whether a value was supplied, separately
     * from the value itself.
     */
    private SimpleFieldConstruct(String fieldName, boolean hasInitialValue, T initialValue) {
        this.fieldName = fieldName;
        this.hasInitialValue = hasInitialValue;
        this.initialValue = initialValue;
    }

    private final String fieldName;
    private final boolean hasInitialValue;
    private final T initialValue;

    @Override
    public String getFieldName() {
        return fieldName;
    }

    @Override
    public boolean hasInitialValue() {
        return hasInitialValue;
    }

    @Override
    public T getInitialValue() {
        return initialValue;
    }
}
