/*
 * Registers generated aspect reflection data and indexes what it describes, so that aspect
 * classes, meta classes and event types can be looked up by class, index, code or canonical name.
 * registerHandler first wires up each meta class's event types, actions and link/field pairs. It
 * then adds the meta classes in superclass-first order and gives each an index into
 * aspectMetaClassList. The lookup methods read the maps filled there and see only data from
 * handlers already registered. getAspectClass falls back to NullAspect for unknown names, while
 * createAspect throws for unregistered classes.
 */
package com.elvovel.networking.framework.reflection;

import com.elvovel.common.shared.util.Log;
import com.elvovel.networking.framework.AspectNotFoundException;
import com.elvovel.networking.framework.aspects.NullAspect;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.EventType;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class AspectReflectionManager {

    /**
     * Shared instance used by the initializer and by all lookups; the private constructor keeps
     * this the only instance created here.
     */
    public static AspectReflectionManager INSTANCE = new AspectReflectionManager();

    private final List<AspectReflectionData> reflectionData = new ArrayList<>();
    private final List<Class<? extends UPAspect>> aspectClassList = new ArrayList<>();
    /**
     * Live read-only view returned by getAspectClasses, so callers also see classes registered
     * after they got it.
     */
    private final List<Class<? extends UPAspect>> aspectClassList_view = Collections.unmodifiableList(aspectClassList);
    private final List<AspectMetaClass<?>> aspectMetaClassList = new ArrayList<>();
    private final List<AspectMetaClass<?>> aspectMetaClassList_view = Collections.unmodifiableList(aspectMetaClassList);
    /**
     * Classes of the data objects already registered, used to ignore a second registration of the
     * same data class.
     */
    private final Set<Class<? extends AspectReflectionData>> reflectionDataClasses = new LinkedHashSet<>();

    /**
     * Keyed by full event name; the TreeMap keeps entries sorted by that name.
     */
    private final Map<String,EventType> eventTypeNames = new TreeMap<>();
    /**
     * Event types in registration order; each type's position here is the index passed to
     * setupEventType, which is what getEventType(index) returns.
     */
    private final List<EventType> eventTypes = new ArrayList<>();
    private final Map<Class<? extends UPAspect>,AspectMetaClass> aspectMetaClasses = new LinkedHashMap<>();
    /**
     * Holds both primary codes and additional codes; names without a dot are resolved here.
     */
    private final Map<String,Class<? extends UPAspect>> aspectClassCodeMap = new LinkedHashMap<>();
    private final Map<String,Class<? extends UPAspect>> aspectClassCanonicalNameMap = new LinkedHashMap<>();

    private AspectReflectionManager() {
    }

    @SuppressWarnings("unchecked")
    public void registerHandler(AspectReflectionData data) {

        // Set.add returns false when this data class was seen before, so repeated registration
        // leaves every map unchanged.
        if (!reflectionDataClasses.add(data.getClass())) {
            // Prevent double registration
            return;
        }

        reflectionData.add(data);

        List<AspectMetaClass> metaClasses = data.getAspectMetaClasses();
        for (AspectMetaClass<?> aspectMetaClass : metaClasses) {

            for (EventTypeMetaData metaData : aspectMetaClass.getOwnEventTypes()) {

                EventType eventType = metaData.eventType;
                // The index is the list size before the add, so the first event type gets 0 and
                // the next gets 1, keeping the index equal to its list position.
                TypeAccessHelper.setupEventType(eventType, metaData.name, metaData.aspectClass, eventTypes.size());
                eventTypes.add(eventType);
                eventTypeNames.put(eventType.getFullName(), eventType);
            }

            for (ActionMetaData metaData : aspectMetaClass.getActions().values()) {
                Action action = metaData.action;
                TypeAccessHelper.setupAction(action, metaData.name, (Class<? extends UPAspect>) aspectMetaClass.aspectClass);
                ActionRegistry.INSTANCE.addAction(action);
            }

            for (MetaClassLink<?> link : aspectMetaClass.getOwnLinks()) {
                // Each link is paired with the field of the same name in its meta class, and both
                // ends are set so that either can reach the other; the cast requires that field to
                // be a MetaClassLinkField.
                MetaClassLinkField linkField = (MetaClassLinkField) aspectMetaClass.getFieldByName(link.name);
                linkField.connectedLink = link;
                link.connectedField = linkField;
            }
        }

        // A meta class is added only after its superclass's meta class is known, either from an
        // earlier handler or from an earlier pass here. For a batch [B, A] with B extending A, the
        // first pass skips B and adds A, and the second pass adds B, so A gets the lower index.
        List<AspectMetaClass> unresolvedMetaClasses = new ArrayList<>(metaClasses);

        while (!unresolvedMetaClasses.isEmpty()) {
            boolean foundAny = false;

            Iterator<AspectMetaClass> iterator = unresolvedMetaClasses.iterator();
            while (iterator.hasNext()) {
                AspectMetaClass<?> metaClass = iterator.next();
                Class<? extends UPAspect> aspectClass = (Class<? extends UPAspect>) metaClass.aspectClass;

                // The meta class flagged by isUPAspectMetaClass is the root and needs no
                // superclass.
                if (metaClass.isUPAspectMetaClass()) {
                    metaClass.setSuperClass(null);
                } else {
                    Class<?> aspectSuperclass = aspectClass.getSuperclass();
                    AspectMetaClass superClassMeta;
                    superClassMeta = aspectMetaClasses.get(aspectSuperclass);
                    // The superclass is not registered yet; leave this class in the list for the
                    // next pass.
                    if (superClassMeta == null) {
                        continue;
                    }
                    metaClass.setSuperClass(superClassMeta);
                }
                iterator.remove();
                // The index equals the class's position in aspectMetaClassList, so a superclass
                // always has a smaller index than its subclasses.
                metaClass.index = aspectMetaClassList.size();
                aspectMetaClassList.add(metaClass);
                aspectClassList.add(aspectClass);
                // A primary code simply replaces any earlier mapping, while the additional codes
                // below must not already be registered.
                aspectClassCodeMap.put(metaClass.getCode(), aspectClass);
                aspectClassCanonicalNameMap.put(aspectClass.getCanonicalName(), aspectClass);
                for (String additionalCode : metaClass.getAdditionalCodes()) {

                    Class<? extends UPAspect> existingClass = aspectClassCodeMap.get(additionalCode);
                    if (existingClass != null) {
                        throw new IllegalStateException("Code " + additionalCode + " is already registered for " + existingClass + " but also set as additional-code for " + aspectClass);
                    }
                    aspectClassCodeMap.put(additionalCode, aspectClass);
                }

                aspectMetaClasses.put(aspectClass, metaClass);
                foundAny = true;
            }


            // A pass that added nothing means the remaining superclasses are neither registered
            // nor in this batch, so the loop stops with an error instead of spinning forever.
            if (!foundAny) {
                throw new IllegalStateException("Unable to find superclass for aspect-classes " + unresolvedMetaClasses);
            }
        }
    }

    /**
     * Index comes from setupEventType at registration; an out-of-range value throws
     * IndexOutOfBoundsException.
     */
    public EventType getEventType(int index) {

        return eventTypes.get(index);

    }

    /**
     * Returns null for an unknown full name.
     */
    public EventType getEventTypeByFullName(String name) {

        return eventTypeNames.get(name);

    }

    public <A extends UPAspect> AspectMetaClass<A> getMetaClass(Class<A> aspectClass) {
        //noinspection unchecked
        return aspectMetaClasses.get(aspectClass);

    }

    /**
     * Unknown names resolve to NullAspect through getAspectClass, so the result is then
     * NullAspect's meta class.
     */
    public <A extends UPAspect> AspectMetaClass<A> getMetaClass(String name) {
        //noinspection unchecked

        return getMetaClass((Class<A>) getAspectClass(name));

    }

    public List<Class<? extends UPAspect>> getAspectClasses() {
        return aspectClassList_view;
    }

    public List<AspectMetaClass<?>> getAspectMetaClasses() {
        return aspectMetaClassList_view;
    }

    /**
     * Never returns null: a failed lookup is logged with an AspectNotFoundException for its stack
     * trace and yields NullAspect.class.
     */
    public Class<? extends UPAspect> getAspectClass(String aspectClassName) {
        Class<? extends UPAspect> aspectClass = getAspectClassRaw(aspectClassName);
        if (aspectClass == null) {
            String errorMessage = "Failed to resolve " + aspectClassName + ". Was resolved as NullAspect.";
            Log.error(errorMessage, new AspectNotFoundException(errorMessage));
            return NullAspect.class;
        }
        return aspectClass;
    }

    /**
     * A dot marks a canonical class name; a name such as "a.B" goes to the canonical-name map, and
     * a name without a dot is treated as a code.
     */
    protected Class<? extends UPAspect> getAspectClassRaw(String aspectClassName) {
        if (aspectClassName.contains(".")) {
            return aspectClassCanonicalNameMap.get(aspectClassName);
        } else {
            return aspectClassCodeMap.get(aspectClassName);
        }
    }

    /**
     * Unlike getAspectClass there is no NullAspect fallback: an unregistered class throws
     * IllegalArgumentException.
     */
    public <A extends UPAspect> A createAspect(Class<A> aspectClass, Simulator simulator) {
        AspectMetaClass<A> metaClass = getMetaClass(aspectClass);
        if (metaClass == null) {
            throw new IllegalArgumentException("Unable to create aspect for class " + aspectClass.getCanonicalName());
        }
        return metaClass.newInstance(simulator);
    }

}
