/*
 * Field metadata that also knows its paired link; registerHandler sets connectedLink to the link
 * of the same name, and getConnectedLink returns null before that.
 */
package com.elvovel.networking.framework.reflection;

import com.elvovel.networking.framework.types.Field;

import java.util.Map;

public class MetaClassLinkField<T, F extends Field<T>> extends MetaClassField<T, F> {

    MetaClassLink connectedLink;

    public MetaClassLinkField(String name, String description, Map<String, String> editorConfig, Class<F> fieldClass) {
        super(name, description, editorConfig, fieldClass);
    }

    public MetaClassLink getConnectedLink() {
        return connectedLink;
    }

}
