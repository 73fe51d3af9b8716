package com.elvovel.networking.framework.types;

/**
 * A SimpleField that holds a LinkReference, which itself only describes one side of a Link. */
public class SingleLinkReferenceField<L extends LinkReference> extends SimpleField<L> implements LinkReferenceField{

    /**
     * Holds at most one reference; SingleLink reads a null value here as disconnected.
     */
    SingleLinkReferenceField(UPAspect aspect,Class<L> linkClass) {
        super(aspect,linkClass);
    }

}
