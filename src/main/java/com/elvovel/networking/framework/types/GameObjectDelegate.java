package com.elvovel.networking.framework.types;

import com.elvovel.gefcommon.shared.elements.GameAspect;
import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.aspects.DynamicAspect;
import com.elvovel.networking.framework.reflection.AspectReflectionManager;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GameObject view over a live UPObject. Properties go through the core aspect, quantity, mass,
 * volume and durability throw, and aspects cannot be removed.
 */
public class GameObjectDelegate implements GameObject<String> {

    private static final String CLASS_FIELD_NAME = "FIELD_Class";
    protected final UPObject object;
    protected final Simulator simulator;
    protected final DelegateMode delegateMode;
    /**
     * Simple aspect name to aspect, built lazily. Null means it is rebuilt on next use.
     */
    private Map<String, UPAspect> aspectNameMap;

    public GameObjectDelegate(UPObject object, DelegateMode delegateMode) {
        this.object = object;
        // object must be non-null. The simulator is captured here, so getTick always reads from
        // this one.
        this.simulator = object.simulator;
        this.delegateMode = delegateMode;
    }

    /**
     * Drops the cached name map so the next lookup rebuilds it from the object's current aspects.
     */
    public synchronized void clearAspectCache() {
        aspectNameMap = null;
    }

    public int getTick() {
        return simulator.getCurrentTick();
    }

    /**
     * The object key is the UPObject's uid
     */
    @Override
    public String getKey() {
        return object.uid;
    }

    /**
     * The name field is the same as the object key
     */
    @Override
    public String getName() {
        return getKey();
    }

    /**
     * Uses the "getProperty"-method to find the field "FIELD_Class" on the CoreAspect
     * Returns an empty string if the field does not hold a String
     */
    @Override
    public String getItemClass() {
        Object itemClassObj = object.coreAspect.asGameAspect().getProperty(CLASS_FIELD_NAME);
        // Null or any non-String value gives "", never null.
        if (itemClassObj instanceof String) {
            return (String) itemClassObj;
        } else
            return "";
    }

    /**
     * Quantity doesn't exist on live UPObjects and will throw an IllegalStateException
     */
    @Override
    public Long getQuantity() {
        throw new IllegalStateException("Can't get quantity on UPObject");
    }

    /**
     * Quantity doesn't exist on live UPObjects and will throw an IllegalStateException
     */
    @Override
    public void setQuantity(Long value) {
        throw new IllegalStateException("Can't set quantity on UPObject");
    }

    /**
     * Mass doesn't exist on live UPObjects and will throw an IllegalStateException
     */
    @Override
    public Double getMass() {
        throw new IllegalStateException("Can't get mass on UPObject");
    }

    /**
     * Mass doesn't exist on live UPObjects and will throw an IllegalStateException
     */
    @Override
    public void setMass(Double value) {
        throw new IllegalStateException("Can't set mass on UPObject");
    }

    /**
     * Volume doesn't exist on live UPObjects and will throw an IllegalStateException
     */
    @Override
    public Double getVolume() {
        throw new IllegalStateException("Can't get volume on UPObject");
    }

    /**
     * Volume doesn't exist on live UPObjects and will throw an IllegalStateException
     */
    @Override
    public void setVolume(Double value) {
        throw new IllegalStateException("Can't set volume on UPObject");
    }

    /**
     * Durability doesn't exist on live UPObjects and will throw an IllegalStateException
     */
    @Override
    public Long getDurability() {
        throw new IllegalStateException("Can't get durability on UPObject");
    }

    /**
     * Durability doesn't exist on live UPObjects and will throw an IllegalStateException
     */
    @Override
    public void setDurability(Long value) {
        throw new IllegalStateException("Can't set durability on UPObject");
    }

    /**
     * Retrieves a property by name from the CoreAspect
     * If the property is of type UPList or UPMap, the conversion will be handled there, into and SerializedDataList or SerializedDataMap.
     */
    @Override
    public Object getProperty(String fieldName) {
        return object.coreAspect.asGameAspect().getProperty(fieldName);
    }

    /**
     * Passes the call on to the CoreAspect's game-aspect
     */
    @Override
    public void setProperty(String fieldName, Object value) {
        object.coreAspect.asGameAspect().setProperty(fieldName, value);
    }

    /**
     * Returns the full list of properties for the given object
     */
    @Override
    public Collection<String> getPropertyNames() {
        return object.coreAspect.asGameAspect().getPropertyNames();
    }

    /**
     * Adds the aspect AND RETURNS IT
     */
    @SuppressWarnings("unchecked")
    @Override
    public GameAspect<String> addAspect(String aspectName) {
        // The returned view uses this delegate's mode.
        Class<? extends UPAspect> aspectClass = AspectReflectionManager.INSTANCE.getAspectClass(aspectName);
        UPAspect<?> aspect = object.addAspect(aspectClass);
        clearAspectCache();
        return aspect.asGameAspect(delegateMode);
    }

    /**
     * Linked objects can't "remove" aspects and will throw an UnsupportedOperationException
     */
    @Override
    public void removeAspect(String aspectName) {
        throw new UnsupportedOperationException("Unable to remove aspects from live objects in Voidspace.");
    }

    /**
     * Returns a list of all aspects associated with the object
     * Aspect names are returned in full, ex: GO_Fixture
     */
    @Override
    public Collection<String> getAspectNames() {
        // Names come from the cached map, so aspects added after it was built appear only after
        // clearAspectCache.
        return getAspectNameMap().keySet();
    }

    /**
     * Returns the aspect associated with the full name (if the object/aspect has it), or null if it does not exist
     */
    @SuppressWarnings("unchecked")
    @Override
    public GameAspect<String> getAspect(String aspectName) {
        final UPAspect aspect = getAspectNameMap().get(aspectName);
        if (aspect == null)
            return null;
        return (GameAspect<String>) aspect.asGameAspect(delegateMode);
    }

    /**
     * Can be used to check for the existence of an aspect by its full name: ex: GO_Fixture
     */
    @Override
    public boolean hasAspect(String aspectName) {
        return getAspectNameMap().containsKey(aspectName);
    }

    /**
     * Synchronized so concurrent first calls build the map only once.
     */
    protected synchronized Map<String, UPAspect> getAspectNameMap() {
        if (aspectNameMap == null) {
            aspectNameMap = new LinkedHashMap<>();
            for (Map.Entry<Class<? extends UPAspect>, UPAspect> e : object.getAspects().entrySet()) {
                // In STATIC_ONLY mode DynamicAspect instances are left out, so getAspect,
                // hasAspect and getAspectNames never see them.
                if (delegateMode == DelegateMode.STATIC_ONLY && (e.getValue() instanceof DynamicAspect))
                    continue;
                // Keys are simple class names. If two aspect classes share one, the later entry
                // overwrites the earlier.
                aspectNameMap.put(SerializerFactory.getSimpleName(e.getKey()), e.getValue());
            }
        }
        return aspectNameMap;
    }

    /**
     * Will return the exact name (full) string for the aspect-class: GameObject
     */
    @Override
    public String getSchemaKind() {
        return "GameObject";
    }

}
