package com.elvovel.common.shared.types;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The ArrayList behind list fields; it records the class of its elements.
 */
public class UPListImpl<E> extends ArrayList<E> implements UPList<E> {

    private final Class<E> elementClass;

    public UPListImpl(Class<E> elementClass) {
        this.elementClass = elementClass;
    }

    public UPListImpl(Collection<? extends E> elements, Class<E> elementClass) {
        super(elements);
        this.elementClass = elementClass;
    }

    /**
     * A shallow copy with the same element class.
     */
    public UPListImpl(UPListImpl<E> other) {
        this(other, other.elementClass);
    }

    @Override
    public Class<E> getElementClass() {
        return elementClass;
    }
}
