/*
 * Abstract handle on one aspect of an object under construction, bound to the constructed object
 * that owns it. Each subclass decides where per-field default values are stored and read, and a
 * reflected field descriptor picks the field.
 */
package com.elvovel.networking.framework.constructors;

import com.elvovel.networking.framework.reflection.MetaClassField;
import com.elvovel.networking.framework.types.Field;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;

public abstract class ConstructedAspect<A extends UPAspect> {

    protected final ConstructedObject object;

    public ConstructedAspect(ConstructedObject object) {
        this.object = object;
    }

    public ConstructedObject getObject() {
        return object;
    }

    public abstract <T> T getFieldDefaultValue(MetaClassField<T, ? extends Field<T>> field);

    public abstract UPAspectReference<A> getReference();

    public abstract <T> void setFieldDefaultValue(MetaClassField<T, ? extends Field<T>> field, T initialValue);
}
