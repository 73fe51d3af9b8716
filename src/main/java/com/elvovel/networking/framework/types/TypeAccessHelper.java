/*
 * Static gateway that lets callers reach package-level members of the framework types: fields,
 * links, tags, event handlers, lifecycle callbacks and forced link changes on UPObject, UPAspect
 * and related classes. Most methods forward a single call or read a single field; a few add null
 * checks, bounds checks or context handling on top. Lifecycle callbacks are run through the
 * simulator's context for the object, and two of them are wrapped so that an
 * ObjectNotFoundException turns into a quiet no-op instead of propagating. The private constructor
 * keeps the class from being instantiated.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.gefcommon.shared.elements.GameAspect;
import com.elvovel.gefcommon.shared.elements.GameObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TypeAccessHelper {

    private TypeAccessHelper() {
    }

    public static void setupEventType(EventType eventType, String name, Class<? extends UPAspect> aspectClass, int index) {
        eventType.setup(name, aspectClass, index);
    }

    public static void setupAction(Action action, String name, Class<? extends UPAspect> aspectClass) {
        action.setup(name, aspectClass);
    }

    public static void setupAction(Action action, String fullName) {
        action.setup(fullName);
    }

    public static int getIndex(EventType eventType) {
        return eventType.getIndex();
    }

    /**
     * Defaults to throwing when the aspect cannot be resolved.
     */
    public static <A extends UPAspect> A getAspect(UPAspectReference<A> aspectReference, Simulator simulator) {
        return getAspect(aspectReference, simulator, true);
    }

    /**
     * Callers passing false compare the result with null, as isAspectValid does.
     */
    public static <A extends UPAspect> A getAspect(UPAspectReference<A> aspectReference, Simulator simulator, boolean throwIfNotFound) {
        return aspectReference.getAspect(simulator, throwIfNotFound);
    }

    public static UPObject getObject(UPObjectReference objectReference, Simulator simulator) {
        return getObject(objectReference, simulator, true);
    }

    public static UPObject getObject(UPObjectReference objectReference, Simulator simulator, boolean throwIfNotFound) {
        return objectReference.getObject(simulator, throwIfNotFound);
    }

    public static EventSubscriptions getEventSubscriptions(UPObject object) {
        return object.eventSubscriptions;
    }

    public static Object getIndex(LinkReference ref) {
        return ref.index;
    }

    public static List<Field> getFields(UPAspect<?> aspect) {
        return aspect.fields_view;
    }

    public static List<Link> getLinks(UPAspect<?> aspect) {
        return aspect.links_view;
    }

    public static <T> void setDefaultValue(Field<T> field, T value) {
        field.setDefaultValue(value);
    }

    public static void resetDefaultValue(Field field) {
        field.resetDefaultValue();
    }

    /**
     * Construction always runs before activation. When a context is already active, the object is
     * entered with try-with-resources so the entered scope is closed even if a callback throws;
     * otherwise executeInSource runs both callbacks at the simulator's current tick, with the
     * object as both source and target.
     */
    public static void initializeFullyInContext(UPObject object) {
        if (object.simulator.getContext().isInContext()) {
            try (UPObject entered = object.simulator.getContext().enter(object)) {
                entered.onConstruction();
                entered.onActivation();
            }
        } else {
            object.simulator.getContext().executeInSource(object, object, object.simulator.getCurrentTick(), false, o -> {
                o.onConstruction();
                o.onActivation();
            });
        }
    }

    public static Class[] getFieldTypes(UPAspect asp) {
        return asp.fieldTypes;
    }

    /**
     * Uses the non-throwing lookup, so an unresolvable reference yields false rather than an
     * exception.
     */
    public static boolean isObjectValid(UPObjectReference objectReference, Simulator simulator) {
        return getObject(objectReference, simulator, false) != null;
    }

    /**
     * A null reference returns false before any lookup is tried.
     */
    public static boolean isAspectValid(UPAspectReference<?> aspectReference, Simulator simulator) {
        return aspectReference != null && getAspect(aspectReference, simulator, false) != null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getRawFieldData(Field<T> field, int forTick) {
        return field.getRaw(forTick);
    }

    /**
     * The cast to T is unchecked; a mismatched T surfaces as a ClassCastException where the caller
     * uses the value, and an index outside the field list throws from the list.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getRawFieldData(UPAspect<?> aspect, int index) {
        return (T) aspect.fields_view.get(index).getRaw();
    }

    /**
     * The null check comes first so the remaining calls never run on null; destroyed or invalid
     * objects are rejected before the tick is consulted.
     */
    public static boolean isSimulating(UPObject object, int tick) {
        return object != null && !object.isDestroyed() && object.isValid() && object.isSimulating(tick);
    }

    public static boolean isPresent(UPObject object, int tick) {
        return object != null && object.isPresent(tick);
    }

    public static void destroy(UPObject object, DestructionCause destructionCause) {
        object.destroy(destructionCause);
    }

    public static void restoreObjectTo(UPObject object, int tick) {
        object.restoreTo(tick);
    }

    /**
     * An ObjectNotFoundException raised during activation is swallowed and the call simply does
     * nothing more.
     */
    public static void callOnActivation(UPObject object, int currentTick) {
        executeWithObjectNotFoundShield(() -> {
            object.simulator.getContext().executeInSource(object, object, currentTick, false, object::onActivation);
        });
    }

    public static void callOnConstruction(UPObject object, int currentTick) {
        executeWithObjectNotFoundShield(() -> {
            object.simulator.getContext().executeInSource(object, object, currentTick, false, object::onConstruction);
        });
    }

    /**
     * Returns true when the callable completes and false only for ObjectNotFoundException; any
     * other exception still propagates.
     */
    public static boolean executeWithObjectNotFoundShield(Callable0Args callable) {
        try {
            callable.call();
            return true;
        } catch (ObjectNotFoundException ex) {
            return false;
        }
    }

    public static void callOnFieldsSetByChangeManager(UPAspect aspect) {
        aspect.onFieldsSetByChangeManager();
    }

    public static void callOnFieldsSetByPacket(UPAspect aspect) {
        aspect.onFieldsSetByPacket();
    }

    @SuppressWarnings("unchecked")
    public static <C extends UPAspectGraphicComponent> C getComponent(GraphicComponentDefinition<C> definition) {
        return definition.component;
    }

    public static RunningEvents getRunningEvents(UPObject target) {
        return target.runningEvents;
    }

    /**
     * Dispatches on the concrete field kind and casts data to match; a field of any other kind is
     * left untouched, and data of the wrong shape for a list or map field throws a
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public static void setFieldData(UPAspect<?> aspect, int index, Object data) {
        Field field = aspect.fields_view.get(index);
        if (field instanceof SimpleField)
            ((SimpleField) field).set(data);
        else if (field instanceof ListField)
            ((ListField) field).set((List) data);
        else if (field instanceof MapField)
            ((MapField) field).set((Map) data);
    }

    public static GameObject<String> asGameObject(UPObject object) {
        return object.asGameObject();
    }

    public static GameObject<String> asGameObject(UPObject object, DelegateMode mode) {
        return object.asGameObject(mode);
    }

    public static GameAspect asGameAspect(UPAspect aspect) {
        return aspect.asGameAspect();
    }

    public static Class<?> getKeyClass(MapLink<?, ?, ?, ?> link) {
        return link.field.keyClass;
    }

    /**
     * Returns the object's own set when one exists, so changes made through it affect the object;
     * otherwise returns an immutable empty set without creating one.
     */
    public static Set<String> getTags(UPObject object) {
        if (object.tags != null) {
            return object.tags;
        }
        return Collections.emptySet();
    }

    /**
     * Stores the given set reference as is, replacing any earlier tag set.
     */
    public static void setTags(UPObject object, Set<String> tags) {
        object.tags = tags;
    }

    public static void addTag(UPObject object, String tag) {
        // Tag sets are created lazily on the first add.
        if (object.tags == null) object.tags = new HashSet<>();
        object.tags.add(tag);
    }

    public static boolean hasTag(UPObject object, String tag) {
        if (object.tags == null) return false;
        return object.tags.contains(tag);
    }

    public static List<UPObject> getChildren(UPObject obj) {
        return obj.getChildren();
    }

    public static boolean isObjectInSimulator(UPObjectReference obj, Simulator simulator) {
        return obj != null && obj.isObjectInSimulator(simulator);
    }

    /**
     * Returns null when the reference points at a different aspect or its index is out of range,
     * so callers only need a null check.
     */
    public static Link getLink(UPAspect<?> aspect, LinkReference<?> linkReference) {
        if (!linkReference.aspectReference.equals(aspect.getReference())) return null;
        try {
            return aspect.links_view.get(linkReference.index);
        } catch (IndexOutOfBoundsException ex) {
            return null;
        }
    }

    /**
     * This method and the three below all pass true as the last argument of the internal connect
     * or disconnect call.
     */
    public static boolean forceConnect(SimpleLink link, LinkReference to) {
        return link.connectInternal(to, true);
    }

    public static boolean forceConnect(MapLink link, LinkReference to, Object index) {
        return link.connectInternal(index, to, true);
    }

    public static boolean forceDisconnect(SimpleLink link, LinkReference refToDisconnect) {
        return link.disconnectInternal(refToDisconnect, true);
    }

    public static boolean forceDisconnect(MapLink link, LinkReference refToDisconnect, Object index) {
        return link.disconnectInternal(index, refToDisconnect, true);
    }

    public static ErrorState resetErrorState(UPObject object, int tick) {
        return object.resetErrorState(tick);
    }

    public static void applyErrorState(UPObject object, int tick, ErrorState errorState) {
        object.applyErrorState(tick, errorState);
    }

    public static Simulator getSimulator(UPObject object) {
        return object.getSimulator();
    }

    /**
     * Marking the object as changed lets the change recorder pick up the new created tick.
     */
    public static void setCreatedTick(UPObject target, int tickValue) {
        target.createdTick = tickValue;
        target.simulator.getChangeRecorder().markAsChanged(target);
    }

    public static LinkReference getRawLinkData(SingleLink<?, ?, ?> link, int tick) {
        return getRawFieldData(link.field, tick);
    }

    public static EventHandler getEventHandler(UPAspect<?> aspect, int index) {
        // Indices at or past the end of the handler list give null instead of throwing.
        if (index >= aspect.eventHandlers_view.size()) return null;

        return aspect.eventHandlers_view.get(index);
    }

    public static UPAspect<?> getAspect(Field<?> field) {
        return field.aspect;
    }

    public static Simulator getSimulator(ReadonlyAspectAccessorBase aspectAccessor) {
        return aspectAccessor.simulator;
    }

    public static EventHandler getEventHandler(EventHandlerReference<?> eventHandlerRef, Simulator simulator) {
        return eventHandlerRef.getEventHandler(simulator);
    }

    public static <T extends UPAspectGraphicComponent<?>>T getGraphicComponent(GraphicComponentDefinition<T> definition) {
        return definition.component;
    }
}
