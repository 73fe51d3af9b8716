/*
 * Names one aspect field and, optionally, the value it starts with.
 */
package com.elvovel.networking.framework.constructs;

public interface FieldConstruct<T>
{
    String getFieldName();

    boolean hasInitialValue();

    T getInitialValue();
}
