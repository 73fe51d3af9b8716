package com.elvovel.vsdata.shared;

import com.elvovel.json.shared.serialization.SerializationWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for lists whose elements are interfaces: each element is wrapped with its class name for
 * writing and unwrapped after reading. Null elements stay null, order and duplicates are kept.
 */
public abstract class SerializationWrapperList {

    protected <T> List<SerializationWrapper<T>> toSerializationWrapper(List<T> list) {
        List<SerializationWrapper<T>> wrapped = new ArrayList<>(list.size());
        for (T element : list) {
            wrapped.add(new SerializationWrapper<>(element));
        }
        return wrapped;
    }

    protected <T> List<T> fromSerializationWrapper(List<SerializationWrapper<T>> wrapped) {
        List<T> list = new ArrayList<>();
        if (wrapped == null)
            return list;
        for (SerializationWrapper<T> element : wrapped) {
            list.add(element == null ? null : element.getValue());
        }
        return list;
    }
}
