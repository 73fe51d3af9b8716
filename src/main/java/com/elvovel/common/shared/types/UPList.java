package com.elvovel.common.shared.types;

import java.util.List;

/**
 * A List that also knows the class of its elements.
 */
public interface UPList<E> extends List<E> {
    Class<E> getElementClass();
}
