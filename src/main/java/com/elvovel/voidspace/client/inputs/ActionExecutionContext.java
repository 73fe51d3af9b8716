/*
 * Gives command and target-provider logic access to the client simulator: the local character, the
 * locally controlled object, the selection and the bound services are all read through the
 * simulator or its service configuration. Slot and storage items are visited by entering each
 * linked item's object context and passing the object to a callback. Events fired through this
 * context end up in the two doFire hooks, which resolve the target reference to an object and hand
 * it to the simulator's input manager or event manager. The long run of overrides re-declares
 * inherited accessors and firing methods and only calls the superclass.
 */
package com.elvovel.voidspace.client.inputs;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.networking.framework.Permission;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.aspects.StorageBaseAspect;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.types.AspectAccessorBase;
import com.elvovel.networking.framework.types.EventType;
import com.elvovel.networking.framework.types.InternalEventType0Args;
import com.elvovel.networking.framework.types.InternalEventType1Args;
import com.elvovel.networking.framework.types.InternalEventType2Args;
import com.elvovel.networking.framework.types.InternalEventType3Args;
import com.elvovel.networking.framework.types.NetworkEventType;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.NetworkEventType2Args;
import com.elvovel.networking.framework.types.NetworkEventType3Args;
import com.elvovel.networking.framework.types.ReadonlyEventType0Args;
import com.elvovel.networking.framework.types.ReadonlyEventType1Args;
import com.elvovel.networking.framework.types.ReadonlyEventType2Args;
import com.elvovel.networking.framework.types.ReadonlyEventType3Args;
import com.elvovel.networking.framework.types.RunningEventType;
import com.elvovel.networking.framework.types.RunningEventType0Args;
import com.elvovel.networking.framework.types.RunningEventType1Args;
import com.elvovel.networking.framework.types.RunningEventType2Args;
import com.elvovel.networking.framework.types.RunningEventType3Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.services.SelectionService;

/**
 * Passed to the action execution functions (Commands and action target providers). Gives access to the simulator,
 * its services, the local character and the current selection, and routes fired events through the simulator.
 */
public class ActionExecutionContext extends AspectAccessorBase {
	/**
	 * Kept alongside the copy given to the base class so the event hooks can reach the input and
	 * event managers, and so getGameClient can cast it.
	 */
	private final Simulator simulator;

	public ActionExecutionContext(Simulator simulator) {
		// The base class receives the same simulator, so the inherited context, aspect and access
		// methods resolve references against the one this class fires events into.
		super(simulator);
		this.simulator = simulator;
	}

	public Simulator getSimulator() {
		return simulator;
	}

	/**
	 * Reads through getService, so SelectionService must be bound in the simulator's service
	 * configuration; TargetResolutionContext overrides this to register the pre-selection hook
	 * first.
	 */
	public UPObjectReference getPreSelectedObject() {
		return getService(SelectionService.class).getPreSelectedObject();
	}

	/**
	 * Uses the field directly, while getLocalCharacter and the methods below go through
	 * getSimulator(); a subclass overriding getSimulator therefore changes those but not this one.
	 */
	public UPObjectReference getLocalControlledObject() {
		return simulator.getLocalControlledObject();
	}

	public UPObjectReference getLocalCharacter() {
		return getSimulator().getLocalCharacter();
	}

	/**
	 * Get the character aspect of the local character.
	 */
	public UPAspectReference<CharacterAspect> getLocalCharacterAspect() {
		return getSimulator().getLocalCharacterAspect();
	}

	public UPObject getLocalCharacterObject() {
		return getSimulator().getLocalCharacterObject();
	}

	/**
	 * Every selection accessor in this class depends on this lookup via the simulator's service
	 * configuration binding.
	 */
	public <T extends Service> T getService(Class<T> serviceClass) {
		return getSimulator().getServiceConfiguration().getBinding(serviceClass);
	}

	public UPObjectReference getSelectedObject() {
		return getService(SelectionService.class).getSelectionObject();
	}

	/**
	 * Calls getSelectedObject() by dynamic dispatch, so in a TargetResolutionContext this also
	 * registers the selection-changed hook before the permission check runs.
	 */
	public boolean hasAccessToSelectedObject(Permission permission) {
		return hasAccess(getSelectedObject(), permission);
	}

	public GameClient getGameClient() {
		// The cast throws ClassCastException unless the simulator is a VoidspaceSimulator.
		return ((VoidspaceSimulator)simulator).getGameClient();
	}

	/**
	 * Iterate the items stored within a slot container, each in a read-only context.
	 */
	public <T extends SlotAspect<T, L>, L extends UPAspect> void iterateReadonlySlotItems(SlotAspect<T, L> container, Callable1Args<UPObject> callback) {
		// Each entry is an aspect reference; its owning object reference is what gets entered, so
		// the callback receives whole objects. An empty item list means the callback never runs.
		for (UPAspectReference<L> linkedItemAspectReference : container.getItemList()) {
			inReadOnlyContext(linkedItemAspectReference.getObjectReference(), callback);
		}
	}

	/**
	 * See {@link #iterateReadonlySlotItems(SlotAspect, Callable1Args)}
	 */
	public <T extends StorageBaseAspect<T>> void iterateReadonlySlotItems(StorageBaseAspect<T> container, Callable1Args<UPObject> callback) {
		// Storage containers list their items as UPPhysicalCoreAspect references, which is why
		// this overload is separate from the SlotAspect one.
		for (UPAspectReference<UPPhysicalCoreAspect> linkedItemAspectReference : container.getItemList()) {
			inReadOnlyContext(linkedItemAspectReference.getObjectReference(), callback);
		}
	}

	public <T extends StorageBaseAspect<T>> void iterateSlotItems(StorageBaseAspect<T> container, Callable1Args<UPObject> callback) {
		for (UPAspectReference<UPPhysicalCoreAspect> linkedItemAspectReference : container.getItemList()) {
			// Unlike the two readonly variants, this enters each item with inContext; only storage
			// containers have this variant.
			inContext(linkedItemAspectReference.getObjectReference(), callback);
		}
	}

    @Override
    protected void doFireRunningEvent(UPObjectReference target, RunningEventType eventtype, boolean start, Object... arguments) {
        // If the reference does not resolve to an object, nothing is fired and no error is raised.
        final UPObject targetObject = TypeAccessHelper.getObject(target, simulator, false);
        if (targetObject != null) {
            // Running events always go to the input manager, with the start flag telling it
            // whether the event begins or ends.
            simulator.getInputManager().triggerRunningEvent(targetObject, eventtype, start, arguments);
        }
    }

    @Override
    protected void doFireEvent(UPObjectReference target, EventType eventtype, Object... arguments) {
		// Network events go through the input manager; all other events are fired through the event manager
        final UPObject targetObject = TypeAccessHelper.getObject(target, simulator, false);
        if (targetObject != null) {
			// Only the network case is cast, because the input manager's triggerEvent takes a
			// NetworkEventType.
			if(eventtype instanceof NetworkEventType)
				simulator.getInputManager().triggerEvent(targetObject, (NetworkEventType)eventtype, arguments);
			else
            	simulator.getEventManager().fireEvent(targetObject, eventtype, arguments);
        }
    }

    /**
     * From here to the end, each override calls the superclass unchanged; they add no behaviour,
     * so changes to reading, firing or access rules belong in the base class or in the doFire
     * hooks above.
     */
    @Override
    public <A extends UPAspect> A enterReadOnlyContext(UPAspectReference<A> aspectReference) {
        return super.enterReadOnlyContext(aspectReference);
    }

    @Override
    public UPObject enterReadOnlyContext(UPObjectReference objectReference) {
        return super.enterReadOnlyContext(objectReference);
    }

    @Override
    public <A extends UPAspect> void inReadOnlyContext(UPAspectReference<A> aspectReference, Callable1Args<A> operation) {
        super.inReadOnlyContext(aspectReference, operation);
    }

    @Override
    public void inReadOnlyContext(UPObjectReference objectReference, Callable1Args<UPObject> operation) {
        super.inReadOnlyContext(objectReference, operation);
    }

    @Override
    public <A extends UPAspect, R> R inReturningReadOnlyContext(UPAspectReference<A> aspectReference, ReturningCallable1Args<R, A> operation) {
        return super.inReturningReadOnlyContext(aspectReference, operation);
    }

    @Override
    public <R> R inReturningReadOnlyContext(UPObjectReference objectReference, ReturningCallable1Args<R, UPObject> operation) {
        return super.inReturningReadOnlyContext(objectReference, operation);
    }

    /**
     * The fireEvent overloads come in groups of 0 to 3 typed arguments for network, internal and
     * readonly event types; all are inherited and forwarded here.
     */
    @Override
    public void fireEvent(UPObjectReference target, NetworkEventType0Args eventType) {
        super.fireEvent(target, eventType);
    }

    @Override
    public <A1> void fireEvent(UPObjectReference target, NetworkEventType1Args<A1> eventType, A1 arg1) {
        super.fireEvent(target, eventType, arg1);
    }

    @Override
    public <A1, A2> void fireEvent(UPObjectReference target, NetworkEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2) {
        super.fireEvent(target, eventType, arg1, arg2);
    }

    @Override
    public <A1, A2, A3> void fireEvent(UPObjectReference target, NetworkEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3) {
        super.fireEvent(target, eventType, arg1, arg2, arg3);
    }

    @Override
    public void fireEvent(UPObjectReference target, InternalEventType0Args eventType) {
        super.fireEvent(target, eventType);
    }

    @Override
    public <A1> void fireEvent(UPObjectReference target, InternalEventType1Args<A1> eventType, A1 arg1) {
        super.fireEvent(target, eventType, arg1);
    }

    @Override
    public <A1, A2> void fireEvent(UPObjectReference target, InternalEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2) {
        super.fireEvent(target, eventType, arg1, arg2);
    }

    @Override
    public <A1, A2, A3> void fireEvent(UPObjectReference target, InternalEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3) {
        super.fireEvent(target, eventType, arg1, arg2, arg3);
    }

    @Override
    public void fireEvent(UPObjectReference target, ReadonlyEventType0Args eventType) {
        super.fireEvent(target, eventType);
    }

    @Override
    public <A1> void fireEvent(UPObjectReference target, ReadonlyEventType1Args<A1> eventType, A1 arg1) {
        super.fireEvent(target, eventType, arg1);
    }

    @Override
    public <A1, A2> void fireEvent(UPObjectReference target, ReadonlyEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2) {
        super.fireEvent(target, eventType, arg1, arg2);
    }

    @Override
    public <A1, A2, A3> void fireEvent(UPObjectReference target, ReadonlyEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3) {
        super.fireEvent(target, eventType, arg1, arg2, arg3);
    }

    /**
     * The start, stop and trigger running-event overloads follow the same 0 to 3 argument pattern;
     * trigger takes the start flag explicitly.
     */
    @Override
    public void startRunningEvent(UPObjectReference target, RunningEventType0Args eventType) {
        super.startRunningEvent(target, eventType);
    }

    @Override
    public <A1> void startRunningEvent(UPObjectReference target, RunningEventType1Args<A1> eventType, A1 arg1) {
        super.startRunningEvent(target, eventType, arg1);
    }

    @Override
    public <A1, A2> void startRunningEvent(UPObjectReference target, RunningEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2) {
        super.startRunningEvent(target, eventType, arg1, arg2);
    }

    @Override
    public <A1, A2, A3> void startRunningEvent(UPObjectReference target, RunningEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3) {
        super.startRunningEvent(target, eventType, arg1, arg2, arg3);
    }

    @Override
    public void stopRunningEvent(UPObjectReference target, RunningEventType0Args eventType) {
        super.stopRunningEvent(target, eventType);
    }

    @Override
    public <A1> void stopRunningEvent(UPObjectReference target, RunningEventType1Args<A1> eventType, A1 arg1) {
        super.stopRunningEvent(target, eventType, arg1);
    }

    @Override
    public <A1, A2> void stopRunningEvent(UPObjectReference target, RunningEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2) {
        super.stopRunningEvent(target, eventType, arg1, arg2);
    }

    @Override
    public <A1, A2, A3> void stopRunningEvent(UPObjectReference target, RunningEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3) {
        super.stopRunningEvent(target, eventType, arg1, arg2, arg3);
    }

    @Override
    public void triggerRunningEvent(UPObjectReference target, RunningEventType0Args eventType, boolean start) {
        super.triggerRunningEvent(target, eventType, start);
    }

    @Override
    public <A1> void triggerRunningEvent(UPObjectReference target, RunningEventType1Args<A1> eventType, boolean start, A1 arg1) {
        super.triggerRunningEvent(target, eventType, start, arg1);
    }

    @Override
    public <A1, A2> void triggerRunningEvent(UPObjectReference target, RunningEventType2Args<A1, A2> eventType, boolean start, A1 arg1, A2 arg2) {
        super.triggerRunningEvent(target, eventType, start, arg1, arg2);
    }

    @Override
    public <A1, A2, A3> void triggerRunningEvent(UPObjectReference target, RunningEventType3Args<A1, A2, A3> eventType, boolean start, A1 arg1, A2 arg2, A3 arg3) {
        super.triggerRunningEvent(target, eventType, start, arg1, arg2, arg3);
    }

    /**
     * Both hasAspect forms take either an object or an aspect reference and forward the aspect
     * class unchanged.
     */
    @Override
    public <A extends UPAspect> boolean hasAspect(UPObjectReference objectReference, Class<A> aspectClass) {
        return super.hasAspect(objectReference, aspectClass);
    }

    @Override
    public <A extends UPAspect> boolean hasAspect(UPAspectReference<?> reference, Class<A> aspectClass) {
        return super.hasAspect(reference, aspectClass);
    }

    @Override
    public <A extends UPAspect> UPAspectReference<A> getAspect(UPAspectReference<?> aspectReference, Class<A> aspectClass) {
        return super.getAspect(aspectReference, aspectClass);
    }

    @Override
    public <A extends UPAspect> UPAspectReference<A> getAspect(UPObjectReference objectReference, Class<A> aspectClass) {
        return super.getAspect(objectReference, aspectClass);
    }

    @Override
    public boolean isSimulating(UPObjectReference target) {
        return super.isSimulating(target);
    }

    @Override
    public boolean isSimulating(UPAspectReference target) {
        return super.isSimulating(target);
    }

    @Override
    public boolean isPresent(UPObjectReference target) {
        return super.isPresent(target);
    }

    @Override
    public boolean isPresent(UPAspectReference target) {
        return super.isPresent(target);
    }

    /**
     * Also reached through hasAccessToSelectedObject with the current selection as the target.
     */
    @Override
    public boolean hasAccess(UPObjectReference target, Permission permission) {
        return super.hasAccess(target, permission);
    }
}
