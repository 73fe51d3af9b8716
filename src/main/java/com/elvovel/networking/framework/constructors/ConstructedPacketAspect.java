/*
 * Records field default values for one aspect of a create-object packet without any live aspect
 * instance. Values sit in an array sized to the meta class field count and addressed by each
 * field's index. A parallel flag array marks the assigned slots, so getFieldValueMap emits only
 * those.
 */
package com.elvovel.networking.framework.constructors;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.reflection.AspectMetaClass;
import com.elvovel.networking.framework.reflection.AspectReflectionManager;
import com.elvovel.networking.framework.reflection.MetaClassField;
import com.elvovel.networking.framework.types.Field;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConstructedPacketAspect<A extends UPAspect> extends ConstructedAspect<A> {

    private final Object[] values;
    /**
     * Parallel to values. A slot becomes true once assigned, which separates an explicitly set
     * null from an untouched slot.
     */
    private final boolean[] isSet;
    private final UPAspectReference<A> reference;

    public ConstructedPacketAspect(ConstructedCreateObjectPacket baseObject, Class<A> aspectClass) {
        super(baseObject);
        AspectMetaClass<A> metaClass = AspectReflectionManager.INSTANCE.getMetaClass(aspectClass);
        Dev.check(metaClass != null, "Aspect not found, check aspect annotation");

        List<MetaClassField<?, ?>> fields = metaClass.getFields();
        values = new Object[fields.size()];
        isSet = new boolean[fields.size()];
        // Uses the packet's reference, which ConstructedCreateObjectPacket sets before creating
        // its aspects.
        reference = new UPAspectReference<>(baseObject.getReference(), aspectClass);
    }

    @Override
    public <T> T getFieldDefaultValue(MetaClassField<T, ? extends Field<T>> field) {
        // Returns null for a field never set, since no declared default is consulted.
        return (T) values[field.getIndex()];
    }

    @Override
    public UPAspectReference<A> getReference() {
        return reference;
    }

    @Override
    public <T> void setFieldDefaultValue(MetaClassField<T, ? extends Field<T>> field, T initialValue) {
        int index = field.getIndex();
        values[index] = initialValue;
        isSet[field.getIndex()] = true;
    }

    public Map<Integer, Object> getFieldValueMap() {
        Map<Integer, Object> map = new LinkedHashMap<>();
        // For example, with three fields and only index 2 set, the result is {2=value}.
        for (int i = 0; i < values.length; i++) {
            if (isSet[i]) {
                map.put(i, values[i]);
            }
        }

        return map;
    }

}
