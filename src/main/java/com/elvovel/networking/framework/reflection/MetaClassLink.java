/*
 * Holds the metadata for one link member: its link class, its target expression, its editor
 * settings and an optional map key type. registerHandler pairs the link with the
 * MetaClassLinkField of the same name by setting connectedField here and connectedLink on that
 * field. The get method returns this link from an aspect by its index.
 */
package com.elvovel.networking.framework.reflection;

import com.elvovel.networking.framework.types.Link;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;

import java.util.Map;

public class MetaClassLink<L extends Link> extends MetaClassData {

    /**
     * Package-private and set by registerHandler; null until the owning handler has been
     * registered.
     */
    MetaClassLinkField connectedField;
    public final Class<L> linkClass;
    public final String linkTargetExpression;
    private final Map<String, String> editorConfig;

    public final Class<?> mapKeyType;

    public MetaClassLink(String name, String description, Map<String, String> editorConfig, Class<L> linkClass, String linkTargetExpression, Class<?> mapKeyType) {
        super(name, description);
        this.linkClass = linkClass;
        this.linkTargetExpression = linkTargetExpression;
        this.editorConfig = editorConfig;
        this.mapKeyType = mapKeyType;
    }

    public MetaClassLinkField getConnectedField() {
        return connectedField;
    }

    public Map<String, String> getEditorConfig() {
        return editorConfig;
    }

    public L get(UPAspect aspect) {
        //noinspection unchecked
        return (L) TypeAccessHelper.getLinks(aspect).get(index);
    }
}
