package com.elvovel.networking.framework;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.networking.framework.types.EventType;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.NetworkEventType2Args;
import com.elvovel.networking.framework.types.ReadonlyEventType0Args;
import com.elvovel.networking.framework.types.ReadonlyEventType1Args;
import com.elvovel.networking.framework.types.ReadonlyEventType2Args;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.Map;

/**
 * This implementation provides a means of cleanly consolidating information regarding options available on a selection.
 * A typical selection menu is displayed if any object is "selected" (right click, long tap, etc.). The details about
 * which features  an object has is often hard to express concisely. Since objects are usually aspect based and their
 * features reflect various types of aspects that are added to the object, specific details concerning how to implement
 * a feature would be difficult to understand from a code level.
 *
 * This interface mandates that implementing a feature be done at a very high level so that its the engine's
 * responsibility to figure out how to implement a feature. This helps programmers keep sane and allows new things to be
 * plugged in easily without it be a burden to make the front-end work with the object features.
 */
@SuppressWarnings("unused")
public abstract class SelectionMenuBuilder {

	private final UPObjectReference selectedObject;
	/**
	 * Shared zero-length array for events without arguments. It is never written, so sharing it is
	 * harmless.
	 */
	protected static final Object[] empty = new Object[0];

	public SelectionMenuBuilder(UPObjectReference selectedObject) {
		this.selectedObject = selectedObject;
	}

	public UPObjectReference getSelectedObject() {
		return selectedObject;
	}

	/**
	 * Overloads without a priority use 1f. The typed overloads tie argument count and types to the
	 * event type at compile time. All of them end in addEventItem.
	 */
	public void addItem(String path, NetworkEventType0Args eventType, UPObjectReference target){
		// An Object[] given to a varargs parameter is used as the array itself. So args has length
		// 0, not one element holding the array.
		addEventItem(path, 1f, eventType, target, empty);
	}

	public void addItem(String path, ReadonlyEventType0Args eventType, UPObjectReference target){
		addEventItem(path, 1f, eventType, target, empty);
	}

	public <A1> void addItem(String path, ReadonlyEventType1Args<A1> eventType, UPObjectReference target, A1 arg1){
		// arg1 is always wrapped in a one-element array, even when it is null or itself an array.
		// This is because its static type is a type variable.
		addEventItem(path, 1f, eventType, target, arg1);
	}

	public <A1> void addItem(String path, NetworkEventType1Args<A1> eventType, UPObjectReference target, A1 arg1){
		addEventItem(path, 1f, eventType, target, arg1);
	}

	public <A1, A2> void addItem(String path, ReadonlyEventType2Args<A1, A2> eventType, UPObjectReference target, A1 arg1, A2 arg2){
		addEventItem(path, 1f, eventType, target, arg1, arg2);
	}

	public <A1, A2> void addItem(String path, NetworkEventType2Args<A1, A2> eventType, UPObjectReference target, A1 arg1, A2 arg2){
		addEventItem(path, 1f, eventType, target, arg1, arg2);
	}

	public void addItem(String path, float priority, NetworkEventType0Args eventType, UPObjectReference target){
		addEventItem(path, priority, eventType, target, empty);
	}

	public void addItem(String path, float priority, ReadonlyEventType0Args eventType, UPObjectReference target){
		addEventItem(path, priority, eventType, target, empty);
	}

	public <A1> void addItem(String path, float priority, ReadonlyEventType1Args<A1> eventType, UPObjectReference target, A1 arg1){
		addEventItem(path, priority, eventType, target, arg1);
	}

	public <A1> void addItem(String path, float priority, NetworkEventType1Args<A1> eventType, UPObjectReference target, A1 arg1){
		addEventItem(path, priority, eventType, target, arg1);
	}

	public <A1, A2> void addItem(String path, float priority, ReadonlyEventType2Args<A1, A2> eventType, UPObjectReference target, A1 arg1, A2 arg2){
		addEventItem(path, priority, eventType, target, arg1, arg2);
	}

	public <A1, A2> void addItem(String path, float priority, NetworkEventType2Args<A1, A2> eventType, UPObjectReference target, A1 arg1, A2 arg2){
		addEventItem(path, priority, eventType, target, arg1, arg2);
	}

	/**
	 * Callable items also default to priority 1f.
	 */
	public void addItem(String path, Callable0Args callable){
		addItem(path, 1f, callable);
	}

	/**
	 * This untyped route passes args on unchecked. A count that does not fit the event type is not
	 * caught here.
	 */
	protected void addItem(String initialPath, EventType eventType, UPObjectReference target, Object... args) {
		addEventItem(initialPath, 1f, eventType, target, args);
	}

	/**
	 * From the typed overloads, args has length 0, 1 or 2, matching the event type.
	 */
	protected abstract void addEventItem(String path, float priority, EventType eventType, UPObjectReference target, Object... args);

	/**
	 * The menu item runs a local callable rather than an event.
	 */
	public abstract void addItem(String path, float priority, Callable0Args callable);

	/**
	 * Returns a mapping of paths to their corresponding priorities.
	 * @return Mapping of paths to their corresponding priorities.
	 */
	public abstract Map<String,Float> getAllPaths();

}
