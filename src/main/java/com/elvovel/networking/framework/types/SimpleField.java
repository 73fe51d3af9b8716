/*
 * Typed field on an aspect with an optional validator that may reject or rewrite values. The
 * validator runs on the constructor default, on each set and on setDefaultValue, and whatever it
 * returns is what gets stored. Any exception it throws is wrapped in an IllegalStateException. The
 * public constructors default security to OPEN and leave the default or the validator null.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.util.DevException;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.FieldValidator;

import java.util.Objects;

public class SimpleField<T> extends Field<T> {

    final Class<T> fieldClass;
    final FieldValidator<T> validator;

    public SimpleField(UPAspect<?> aspect, Class<T> fieldClass) {
        this(aspect, FieldSecurity.OPEN, fieldClass, null, null);
    }

    public SimpleField(UPAspect<?> aspect, FieldSecurity fieldSecurity, Class<T> fieldClass) {
        this(aspect, fieldSecurity, fieldClass, null, null);
    }

    public SimpleField(UPAspect<?> aspect, Class<T> fieldClass, T defaultValue) {
        this(aspect, FieldSecurity.OPEN, fieldClass, defaultValue, null);
    }

    public SimpleField(UPAspect<?> aspect, Class<T> fieldClass, T defaultValue, FieldValidator<T> validator) {
        this(aspect, FieldSecurity.OPEN, fieldClass, defaultValue, validator);
    }

    private SimpleField(UPAspect<?> aspect, FieldSecurity fieldSecurity, Class<T> fieldClass, T defaultValue, FieldValidator<T> validator) {
        // Validation must be static and happen inside the super call because the instance fields
        // are not yet assigned; this.validator is still null at that point.
        super(aspect, fieldSecurity, checkValidDefaultValue(aspect, fieldClass, defaultValue, validator));
        this.fieldClass = fieldClass;
        this.validator = validator;
    }

    public T get() {
        return getRaw();
    }

    public void set(T object) {
        object = checkValidValue(object);
        setRaw(object);
    }

    private static <T> T checkValidDefaultValue(UPAspect<?> aspect, Class<T> fieldClass, T defaultValue, FieldValidator<T> validator) {
        // Don't allow defaults that don't validate
        if (validator == null)
            return defaultValue;
        try {
            return validator.validate(defaultValue);
        } catch (Exception e) {
            throw new IllegalStateException("Error validating field with class " + fieldClass + " on aspect " + aspect.getClass().getSimpleName(), e);
        }
    }

    public T checkValidValue(T value) {
        if (validator == null)
            return value;
        try {
            return validator.validate(value);
        } catch (Exception e) {
            throw new IllegalStateException("Error validating field " + toInfoString(), e);
        }
    }

    /**
     * The check uses Objects.equals before validation, so a value the validator rewrites to the
     * current value still counts as different. In that case set is called and the method returns
     * true.
     */
    public boolean setIfDifferent(T value) {
        T oldValue = get();

        // Check if the value is the same
        if (Objects.equals(oldValue, value))
            return false;

        // Set it
        set(value);

        return true;
    }

    @Override
    void setDefaultValue(T value) {
        // Non-null values whose runtime class is not a subclass of the field class are rejected
        // before validation; null skips this class check.
        if(value != null && !UPUtils.isSubclassOf(value.getClass(), getFieldClass())) {
            throw new DevException("Value "+value+" with class "+value.getClass().getCanonicalName()+" is not compatible with field "+this);
        }
        value = checkValidValue(value);
        super.setDefaultValue(value);
    }

    @Override
    public Class<T> getFieldClass() {
        return fieldClass;
    }
}
