package com.elvovel.networking.framework.aspects;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.FieldMonitor;
import com.elvovel.networking.framework.types.FrameworkDestructionCauses;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.InternalEventType0Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

/**
 * An aspect carrying a quantity. Reaching zero destroys the object.
 */
public abstract class StackableBaseAspect<T extends StackableBaseAspect<T>> extends UPAspect<T> {

	protected StackableBaseAspect(Simulator simulator) {
		super(simulator);
	}

	public static final InternalEventType0Args EVENTTYPE_DroppedInSpace = new InternalEventType0Args();

	/**
	 * Starts at 1; the validator rejects negative values.
	 */
	private final SimpleField<Integer> FIELD_Quantity = new SimpleField<>(this, Integer.class, 1, FieldValidators.greaterOrEqualToZero_Int());
	public final GraphicComponentDefinition<StackableGraphicComponent> GRAPHIC_Stackable = new GraphicComponentDefinition<>(this, StackableGraphicComponent.class);


	public int getQuantity() {
		return FIELD_Quantity.get();
	}

	public FieldMonitor<Integer> getQuantityMonitor() {
		return FIELD_Quantity.getMonitor();
	}

	/**
	 * This method addes the specified amount to the current one, and returns the new stack amount.
	 */
	public int addToStack(int amount) {
		// The sum is plain int addition. A result past Integer.MAX_VALUE wraps negative and would
		// fail the non-negative check in setQuantity.
		Dev.check (amount > 0);

		final int newAmount = FIELD_Quantity.get() + amount;
		setQuantity(newAmount);

		return newAmount;
	}

	private void setQuantity(int newAmount) {
		// The field is set first, so the field already reads zero when onEmptyStack runs.
		Dev.check (newAmount >= 0);
		
		// Set the field
		FIELD_Quantity.set(newAmount);
				
		// If we have an empty stack, call this function, otherwise, update the mass
		if (newAmount == 0) {
			onEmptyStack();
		}
		else {
			updateStackMass();
		}		
	}

	/**
	 * This method removes the specified amount from the current one, and returns the new stack amount.
	 * If that amount is zero, the actual stackeable aspect is destroyed.
	 * Throws if the amount requested is greated than the quantity currently available.
	 * @param amount units to remove
	 * @return stack size after removal
	 * @throws IllegalArgumentException if amount specified is larger than the current stack size
	 */
	public int removeFromStack(int amount) {
		Dev.check (amount > 0);

		final int oldValue = FIELD_Quantity.get();
		// Removing exactly the whole quantity leaves 0, which destroys the object, and 0 is
		// returned.
		if (amount > oldValue) {
			throw new IllegalArgumentException("Amount to remove (" + amount + ") is greater than available quantity (" + oldValue + ")");
		}
		final int newValue = oldValue - amount;

		setQuantity(newValue);
		
		return newValue;
	}

	/**
	 * Updates the total mass of the physical component this aspect is on.
	 */
	private void updateStackMass() {
		fireEvent(UPPhysicalCoreAspect.EVENTTYPE_UpdateTotalMass);
	}

	/**
	 * Removes a certain quantity from the current stack and creates a new identical stack with that quantity.
	 * If that quantity equals the old stack, this stack is detached from its parent and returned instead of a new one.
	 * If the quantity requested is greater than the current quantity, the operation will be ignored (result will be null).
	 * Returns the new stack, or null if the operation could not be performed.
	 */
	protected UPObjectReference createSplitOutStack(int amount) {
		Dev.check (amount > 0);

		final int oldValue = FIELD_Quantity.get();
		// A too-large amount changes nothing.
		if (amount > oldValue) {
			return null;
		}
		else if (amount == oldValue) {
			//Get the physical aspect and disconnect from the parent
			UPPhysicalCoreAspect physical = getObject().getAspect(UPPhysicalCoreAspect.class);
			// Splitting off everything moves this object itself: no clone is made and the quantity
			// is unchanged.
			if (physical.LINK_Parent.isConnected())
				physical.LINK_Parent.disconnect();
			return getObjectReference();
		}
		final int newValue = oldValue - amount;

		// We're going to split up this stack!
		// Clone this stackable object and set the resulting stack size as the current stack size of the clone
		final UPObjectReference newStack = cloneObject(getObjectReference());
		final UPAspectReference<? extends StackableBaseAspect> newStackableRef = getAspect(newStack, this.getClass());
		// The clone's quantity can only be set inside its context, which closes after the call.
		try (StackableBaseAspect newStackable = enterContext(newStackableRef)) {
			newStackable.setQuantity(amount);
		}

		// Set the current stack size to the requested value
		setQuantity(newValue);

		//Fire this event so that the new stack knows that it was removed from its parent
		fireEvent(newStack, UPPhysicalCoreAspect.EVENTTYPE_RemovedFromParent);
		
		return newStack;
	}

	/**
	 * Is this stack compatible with another one? Only compatible stacks can merge or stack themselves together.
	 * @param stackableRef the other stack
	 * @return true if they are compatible
	 */
	public abstract boolean isCompatible(UPAspectReference<? extends StackableBaseAspect> stackableRef);
	
	@Override
	protected void onFieldsSet() {
		// A zero quantity destroys the object only while simulating; otherwise the object is left
		// as it is.
		if (getQuantity() < 0) 
			throw new IllegalStateException("Stackable with quantity < 0: " + this);
		
		//Destroy the stack if it is empty, otherwise update the mass
		if (getQuantity() == 0) {
			if (isSimulating())
				onEmptyStack();
		} else {
			updateStackMass();
		}
	}
	
	@Override
	protected void onFieldsSetOnClient() {
		updateStorage();
	}
	
	private void updateStorage() {	

		final UPPhysicalCoreAspect physical = getObject().getAspect(UPPhysicalCoreAspect.class);
        final ChildLinkReference<?> parentLink = physical.getParentLink();
        // The parent storage is refreshed only when the parent link points to a StorageBaseAspect
        // subclass.
        if (parentLink != null && UPUtils.isSubclassOf(parentLink.getAspectReference().getAspectClass(), StorageBaseAspect.class)) {
            final UPAspectReference<StorageBaseAspect> storageRef = (UPAspectReference<StorageBaseAspect>) parentLink.getAspectReference();
            inReadOnlyContext(storageRef, StorageBaseAspect::onContentsChangedOnClient);
        }
	}
	
	protected void onEmptyStack() {
		destroySelf(FrameworkDestructionCauses.EMPTY_STACK);		
	}

	protected void onMergedStack() {
		destroySelf(FrameworkDestructionCauses.MERGED_STACK);
	}
	
	public abstract void updateInspectorOnStackChange();

}
