/*
 * Keeps the handlers subscribed on one object per event type in two layers: tick-versioned
 * sorted-set stores, and static sorted sets with no tick history. subscribe and unsubscribe write
 * the versioned layer at a given tick, subscribeStatic writes the static one, and getSubscribers
 * merges both layers for a tick. Serialization, restoreTo and updateIndexFloor touch only the
 * versioned stores, so static handlers survive a rollback and are not serialized.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable3Args;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.AspectNotFoundException;
import com.elvovel.networking.framework.utils.ListReversionValidator;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class EventSubscriptions {

	private EventListReversionValidator validator;

	/**
	 * During a revert, covers every handler when no list is set, otherwise only handlers whose
	 * owning object, resolved through the simulator, is in the list.
	 */
	private class EventListReversionValidator implements ListReversionValidator<EventHandlerReference<?>> {
		Collection<UPObject> list;
		protected void enterSetup(Collection<UPObject> list) {
			this.list = list;
		}
		protected void leaveSetup() {
			enterSetup(null);
		}

		@Override
		public boolean revertValue(EventHandlerReference<?> value) {
			return list == null || list.contains(value.aspectReference.getObjectReference().getObject(simulator));
		}

	}

	/**
	 * Expose the protected subscribe and unsubscribe as callables taking tick, event type and
	 * handler.
	 */
	public final Callable3Args<Integer, EventType, EventHandlerReference> lambdaUnsubscribe = this::unsubscribe;
	public final Callable3Args<Integer, EventType, EventHandlerReference> lambdaSubscribe = this::subscribe;

	/**
	 * A store is created only on first subscribe or on deserialize, so a missing key means no
	 * versioned handlers.
	 */
	private final Map<EventType, SortedSetValueStore<EventHandlerReference<?>>> subscriptions = new HashMap<>();
	private final Map<EventType, SortedSet<EventHandlerReference<?>>> staticSubscriptions = new HashMap<>();

	private final UPObject object;
	private final Simulator simulator;

	public EventSubscriptions(UPObject object) {
		this.object = object;
		this.simulator = object.simulator;
	}

	/**
	 * Checks only the versioned stores, so an event type with static handlers alone reports false.
	 */
	public boolean hasSubscriptions(EventType eventType) {
		SortedSetValueStore<EventHandlerReference<?>> eventTypeMapSet = subscriptions.get(eventType);
		return eventTypeMapSet != null && ! eventTypeMapSet.isEmpty();
	}

	/**
	 * Clears all subscriptions
	 */
	public void clear() {
		subscriptions.clear();
		staticSubscriptions.clear();
	}

	void clearStatic() {
		staticSubscriptions.clear();
	}

	// ##########################
	// SERIALIZATION/DESERIALIZATION
	// ##########################

	public SerializedDataMap<EventType, SerializedDataList> serialize(int startTick, long tickDiff) {
		Map<EventType, SerializedDataList> map = serializeToMap(startTick, tickDiff);
		return  SerializerFactory.createSerializedDataMap(map);
	}

	public Map<EventType, SerializedDataList> serializeToMap(int startTick, long tickDiff) {
		Map<EventType, SerializedDataList> map = new HashMap<>();
		for (Map.Entry<EventType, SortedSetValueStore<EventHandlerReference<?>>> entry : this.subscriptions.entrySet()) {
			map.put(entry.getKey(), simulator.getValueStoreFactory().serialize(entry.getValue(), startTick, tickDiff));
		}
		return map;
	}

	public void deserialize(SerializedDataMap<EventType, SerializedDataList> data) {
		Map<EventType, SerializedDataList> map = data.deserializeDataChecked(EventType.class, SerializedDataList.class);
		deserializeFromMap(map);
	}

	public void deserializeFromMap(Map<EventType, SerializedDataList> map) {
		deserializeFromMap(map, 0);
	}

	/**
	 * Each entry gets a new store at the current tick floor, which replaces any existing store for
	 * that type; types absent from the map keep theirs. An AspectNotFoundException while parsing
	 * is swallowed and the store is still installed. The ticks of SystemEventType keys are
	 * collected, and the simulator is notified once, only if at least one such key was seen.
	 */
	public void deserializeFromMap(Map<EventType, SerializedDataList> map, long tickDiff) {
		Set<Integer> systemEventTypes = null;
		for (Map.Entry<EventType, SerializedDataList> entry : map.entrySet()) {
			SortedSetValueStore<EventHandlerReference<?>> valueStore =
					simulator.getValueStoreFactory().createSortedSetValueStore(simulator.getTickFloor(), UPUtils.castClass(EventHandlerReference.class));
			try {
				simulator.getValueStoreFactory().parse(valueStore, entry.getValue(), tickDiff);
			} catch (AspectNotFoundException ignored) {
			}
			this.subscriptions.put(entry.getKey(), valueStore);

			if (entry.getKey() instanceof SystemEventType) {
				if (systemEventTypes == null) {
					systemEventTypes = new TreeSet<>();
				}
				systemEventTypes.add(((SystemEventType) entry.getKey()).ticks);
			}
		}
		if (systemEventTypes != null) {
			simulator.notifyObjectWithSystemEventSubscriptions(object, systemEventTypes);
		}
	}

	/**
	 * If neither layer has the type, the result is an empty set. With static handlers alone it is
	 * the static set itself, and with no static handlers it is the store's set for the tick.
	 * Otherwise a new TreeSet holds both layers, so a handler present in both appears once.
	 */
	public Set<EventHandlerReference<?>> getSubscribers(int tick, EventType eventType) {
		SortedSetValueStore<EventHandlerReference<?>> eventTypeMapSet = subscriptions.get(eventType);
		Set<EventHandlerReference<?>> staticEventTypeHandlers = staticSubscriptions.get(eventType);
		if (eventTypeMapSet == null && staticEventTypeHandlers == null) {
			return Collections.emptySet();
		} else if (eventTypeMapSet == null && staticEventTypeHandlers != null) {
			return staticEventTypeHandlers;
		} else if (eventTypeMapSet != null && (staticEventTypeHandlers == null || staticEventTypeHandlers.isEmpty())) {
			return eventTypeMapSet.get(tick);
		} else {
			SortedSet<EventHandlerReference<?>> eventTypeHandlers = eventTypeMapSet.get(tick);
			SortedSet<EventHandlerReference<?>> mergedHandlers = new TreeSet<>(eventTypeHandlers);
			mergedHandlers.addAll(staticEventTypeHandlers);
			return mergedHandlers;
		}
	}

	public void restoreTo(int tick) {
		restoreTo(tick, null);
	}

	/**
	 * Reverts every versioned store to tick - 1, so restoreTo(10) goes back to tick 9; the
	 * validator holds the list only for this call.
	 */
	public void restoreTo(int tick, Collection<UPObject> list) {
		if (validator == null)
			validator = new EventListReversionValidator();
		validator.enterSetup(list);
		for (SortedSetValueStore<EventHandlerReference<?>> event : subscriptions.values())
			event.revertTo(tick - 1, validator);
		validator.leaveSetup();
	}

	/**
	 * The store for a new event type starts at the current tick floor; the result is the store's
	 * own add result.
	 */
	protected boolean subscribe(int tick, EventType eventType, EventHandlerReference<?> functionReference) {
		SortedSetValueStore<EventHandlerReference<?>> eventTypeMapSet = subscriptions.get(eventType);
		if (eventTypeMapSet == null) {
			eventTypeMapSet = simulator.getValueStoreFactory().createSortedSetValueStore(simulator.getTickFloor(), UPUtils.castClass(EventHandlerReference.class));
			subscriptions.put(eventType, eventTypeMapSet);
		}

		return eventTypeMapSet.add(tick, functionReference);
	}

	/**
	 * A handler equal by ordering to one already in the TreeSet is not added, and false is
	 * returned.
	 */
	protected boolean subscribeStatic(EventType eventType, EventHandlerReference<?> functionReference) {
		SortedSet<EventHandlerReference<?>> eventTypeMapSet = staticSubscriptions.get(eventType);
		if (eventTypeMapSet == null) {
			eventTypeMapSet = new TreeSet<>();
			staticSubscriptions.put(eventType, eventTypeMapSet);
		}

		boolean added = eventTypeMapSet.add(functionReference);
		
		// DEBUG: Track spawn event subscriptions
		if (eventType.toString().contains("ConnectCharacter")) {
			Logger.getLogger(getClass()).info("[SPAWN-DEBUG] EventSubscriptions.subscribeStatic: eventType=" + eventType + 
				" (hashCode=" + System.identityHashCode(eventType) + "), added=" + added + 
				", setSize=" + eventTypeMapSet.size() + ", objectUid=" + object.getUid());
		}
		
		return added;
	}

	/**
	 * Returns false without creating a store for a type that was never subscribed; static handlers
	 * are not removed here.
	 */
	protected boolean unsubscribe(int tick, EventType eventType, EventHandlerReference<?> functionReference) {
		SortedSetValueStore<EventHandlerReference<?>> eventTypeMapSet = subscriptions.get(eventType);
		if (eventTypeMapSet == null) {
			return false;
		}

		return eventTypeMapSet.remove(tick, functionReference);
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<EventType, SortedSetValueStore<EventHandlerReference<?>>> getRawSubscriptions() {
		return subscriptions;
	}

	public void updateIndexFloor(int newFloor) {
		for (SortedSetValueStore<EventHandlerReference<?>> set : this.subscriptions.values()) {
			set.updateIndexFloor(newFloor);
		}
	}
}
