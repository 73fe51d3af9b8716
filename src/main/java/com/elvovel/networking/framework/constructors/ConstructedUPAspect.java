/*
 * Adapts an existing aspect instance to the construction API. Reads and writes go straight to the
 * aspect's Field objects, located through the meta field.
 */
package com.elvovel.networking.framework.constructors;

import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.reflection.MetaClassField;
import com.elvovel.networking.framework.types.Field;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;

public class ConstructedUPAspect<A extends UPAspect> extends ConstructedAspect<A> {

    private final UPAspect aspect;

    public ConstructedUPAspect(ConstructedUPObject baseObject, UPAspect aspect) {
        super(baseObject);
        this.aspect = aspect;
    }

    @Override
    public <T> T getFieldDefaultValue(MetaClassField<T, ? extends Field<T>> field) {
        // Reads the default from the live field rather than from a stored copy.
        return field.get(aspect).getDefaultValue();
    }

    @Override
    public UPAspectReference<A> getReference() {
        return aspect.getReference();
    }

    @Override
    public <T> void setFieldDefaultValue(MetaClassField<T, ? extends Field<T>> metaField, T initialValue) {
        Field<T> field = metaField.get(aspect);
        // The incoming value goes through the serializer to convert it to the field's declared
        // class before it is stored as the default.
        T deserializeValue = SerializerFactory.deserialize(initialValue, field.getFieldClass());
        TypeAccessHelper.setDefaultValue(field, deserializeValue);
    }
}
