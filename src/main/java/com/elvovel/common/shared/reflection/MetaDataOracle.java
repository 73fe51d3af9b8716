/*
 * Reflection-style access by class: constructing instances, listing field names, and reading or
 * writing named fields with expected value types.
 */
package com.elvovel.common.shared.reflection;

import java.util.List;

public interface MetaDataOracle {
    <T> T construct(Class<T> expectedClass);

    <T, V> V getField(Class<T> objectClass, T object, Class<V> expectedFieldType, String fieldName);

    <T> List<String> getFieldNames(Class<T> objectClass);

    <T, V> void setField(Class<T> objectClass, T object, String fieldName, V value);
}
