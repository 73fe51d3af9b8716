package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.types.UPList;
import com.elvovel.common.shared.types.UPListImpl;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.fieldTypes.UPListWrapper;

import java.util.List;

/**
 * Represents a field in the game state that is a list of elements.
 */
public class ListField<T> extends Field<UPList<T>> {

    final Class<T> elementClass;

    public ListField(UPAspect<?> aspect, Class<T> elementClass) {
        this(aspect,FieldSecurity.OPEN, elementClass);
    }

    public ListField(UPAspect<?> aspect, FieldSecurity fieldSecurity, Class<T> elementClass) {
        super(aspect, fieldSecurity, null);
        this.elementClass = elementClass;
    }

    /**
     * Returns the raw list wrapped with the element class. The cast means the stored value must be
     * a UPListImpl or null; any other UPList held here would throw ClassCastException.
     */
    public UPList<T> get() {
        return UPListWrapper.wrap(elementClass, (UPListImpl<T>) getRaw());
    }

    /**
     * A UPListImpl is stored as given and null clears the field. A wrapper is unwrapped only if it
     * reports a change, so writing back an unchanged get() result does nothing. Any other list
     * goes into a new UPListImpl.
     */
    public void set(List<T> object) {

        if (object instanceof UPListImpl)
            setRaw((UPList<T>) object);
        else if (object instanceof UPListWrapper) { //This is a source wrapper -- probably not what we want, but let's unwrap it anyway
            UPListWrapper<T> wrapper = ((UPListWrapper<T>)object);
            if (wrapper.wasModified()) //Change the underlying state if the wrapper state was changed
                setRaw(wrapper.getWrappedList());
            else //Don't do anything
                return;
        } else if (object == null)
            setRaw(null);
        else
            setRaw(new UPListImpl<>(object, elementClass));
    }

    /**
     * An unset field counts as empty and returns 0.
     */
    public int size() {
        final UPList<T> list = getRaw();
        return list != null ? list.size() : 0;
    }

    /**
     * Reports UPListImpl, the type that set() builds, cast to the generic field type.
     */
    @Override
    public Class<UPList<T>> getFieldClass() {
        return UPUtils.castClass(UPListImpl.class);
    }

    public Class<T> getElementClass() {
        return this.elementClass;
    }

}
