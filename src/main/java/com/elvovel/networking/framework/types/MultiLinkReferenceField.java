/*
 * A list field of link references, marked as a LinkReferenceField.
 */
package com.elvovel.networking.framework.types;

public class MultiLinkReferenceField<L extends LinkReference<?>> extends ListField<L> implements LinkReferenceField {
    MultiLinkReferenceField(UPAspect<?> aspect, Class<L> linkClass) {
        super(aspect, linkClass);
    }
}
