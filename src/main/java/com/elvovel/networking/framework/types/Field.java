/*
 * Holds one tick-versioned field of an aspect. The value store is created lazily on the first
 * write, and until then reads return the current default. Writes go through the simulator's
 * context and are reported to the change recorder, and they schedule the field's monitor when the
 * store adds an entry. A field's identity comes from the owning aspect's reference and the index
 * the aspect hands out at construction.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.DevException;
import com.elvovel.html5engine.shared.UPUtils;

public abstract class Field<T> {

    private Monitor<T> monitor;
    
	private String name;
	
	private SingleValueStore<T> valueStore;

	final UPAspect<?> aspect;
	final int index;
	final FieldSecurity fieldSecurity;
    final T initialDefaultValue;
    private T defaultValue;

    protected Field(UPAspect<?> aspect, FieldSecurity fieldSecurity, T defaultValue) {
        this.aspect = aspect;
        // Registering in the constructor gives the index that getName, equals and hashCode depend
        // on.
        this.index = aspect.register(this);
        this.fieldSecurity = Dev.checkNotNull(fieldSecurity);
        this.initialDefaultValue = defaultValue;
        this.defaultValue = defaultValue;
    }

	public String toInfoString() {
		return getClass().getSimpleName()+"{" +
				"fieldClass=" + getFieldClass().getSimpleName() +
				", aspect=" + aspect +
				", name0=" + getName() +
				", index=" + index +
				'}';
	}

	public boolean isSecure() {
    	return fieldSecurity == FieldSecurity.SECURE;
	}

	/**
	 * Resolved from the aspect's meta class by index on the first call, and cached after that.
	 */
	public String getName() {
		if(name == null) {
			name = aspect.getMetaClass().getFieldByIndex(index).getName();
		}
		return name;
	}
	
	public FieldSecurity getFieldSecurity() {
		return fieldSecurity;
	}

    /**
     * A null value is accepted; any other value must be of the field's class, and an existing
     * store is reset to the new default.
     */
    void setDefaultValue(T value) {
        if(value != null && !UPUtils.isSubclassOf(value.getClass(), getFieldClass()))
            throw new DevException("Value " + value + " with class " + value.getClass().getCanonicalName() + " is not compatible with field " + this);
        this.defaultValue = value;
        if(valueStore != null)
            valueStore.resetToDefaultValue(defaultValue);
    }

    void clear() {
        resetDefaultValue();
        if(monitor != null)
            monitor.clear();
    }

    void resetDefaultValue() {
        setDefaultValue(initialDefaultValue);
    }

    /**
     * With create false this can return null; when the store is created, it starts at the current
     * tick floor holding the default.
     */
    @SuppressWarnings("unchecked")
	SingleValueStore<T> getSingleValueStore(boolean create) {
        if(valueStore == null && create) {
            valueStore =  aspect.simulator.getValueStoreFactory().createSingleValueStore(aspect.simulator.getTickFloor(), getFieldClass());
            valueStore.resetToDefaultValue(defaultValue);
        }
        return valueStore;
    }

    /**
     * Null when nothing was ever written, since no store exists yet.
     */
    public Integer getValueTick() {
        if(valueStore==null) return null;
        return valueStore.getValueIndex(getTick());
    }

    protected int getTick() {
        return aspect.getSimulator().getCurrentTick();
    }

    protected T getRaw() {
        return getRaw(getTick());
    }

    protected T getRaw(int tick) {
        if(valueStore != null)
            return valueStore.get(tick);
        else
            return defaultValue;
    }

    /**
     * The tick comes from the context of the owning object, and a readonly context rejects the
     * write with an IllegalStateException.
     */
    protected void setRaw(T object) {
        ContextData context = aspect.getSimulator().getContext().getContextData(aspect.object);
        if(context.readOnly)
            throw new IllegalStateException("Cannot write to a field inside a readonly context");
        setRaw(context.tick, object);
    }

    protected void setRaw(int tick, T object) {
        // The change recorder is told on every set, but the monitor is scheduled only when the
        // store reports a new entry.
        boolean addedEntry = getSingleValueStore(true).set(tick, object);
        aspect.simulator.getChangeRecorder().onFieldSet(tick, this);
        if(addedEntry) onChange();
    }

    protected void onChange() {
        if(monitor != null)
            monitor.schedule();
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    /** The hashcode/equality should be based on the index and aspect instance **/

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Fields of different classes never compare equal, even with the same index and aspect.
        if (o == null || getClass() != o.getClass()) return false;

        Field<?> field = (Field<?>) o;
        if (index != field.index) return false;
        return aspect.getReference().equals(field.aspect.getReference());
    }

    @Override
    public int hashCode() {
        int result = aspect.getReference().hashCode();
        result = 31 * result + index;
        return result;
    }

    @Override
    public String toString() {
        return getClass().getCanonicalName()+"{" +
                "fieldClass=" + getFieldClass().getCanonicalName() +
                ", aspect=" + aspect +
                ", index=" + index +
                '}';
    }

    public FieldMonitor<T> getMonitor() {
        if(monitor == null)
            this.monitor = new Monitor<>(this);
        return monitor;
	}
    
    public abstract Class<T> getFieldClass();
}
