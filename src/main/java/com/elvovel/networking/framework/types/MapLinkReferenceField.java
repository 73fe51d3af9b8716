package com.elvovel.networking.framework.types;

/**
 * Backing field for a link references map
 */
public class MapLinkReferenceField<K, L extends LinkReference> extends MapField<K, L> implements LinkReferenceField {

    /**
     * Package-private, so only links in this package create these backing maps.
     */
    MapLinkReferenceField(UPAspect aspect, Class<K> keyClass, Class<L> linkClass) {
        super(aspect, keyClass, linkClass);
    }
}
