package com.elvovel.cacheddatastore;

/**
 * What the cached datastore needs to know about the application's schema: how a field is typed
 * (a "Text" field stores strings as Text) and whether it is kept out of the indexes.
 */
public interface CachedSchema {

    /**
     * @return the field type's name, such as "String" or "Text", or null for an unknown kind or field
     */
    String getFieldTypeName(String entityKind, String fieldName);

    boolean isFieldUnindexed(String entityKind, String fieldName);
}
