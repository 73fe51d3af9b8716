package com.elvovel.networking.framework.aspects;

import com.elvovel.common.shared.types.UPList;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.fieldTypes.TransportQueueEntry;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

/**
 * Base for aspects that keep an ordered queue of transport jobs. Subclasses decide where the queue
 * is stored, how entries are built and which storages are accessible.
 */
public abstract class TransportBaseAspect<T extends TransportBaseAspect<T,Q>, Q extends TransportQueueEntry> extends UPAspect<T> {


	public TransportBaseAspect(Simulator simulator) {
		super(simulator);
	}

    /**
     * Queues a transport job, which could be used for a single item, or a stack of items. For the operation to
     * go through, both the target and the item's parent must be accessible.
     *
     * @param object          The object to move
     * @param amount          The amount of the item to move (has to be valid amount, 1 for any item that's not stackable)
     * @param targetStorage The target to move the object to
     *
     * @return If transport is accepted
     */
    public boolean queueTransport(UPObjectReference object, int amount, UPObjectReference targetStorage) {
        return doQueueTransport(object, amount, targetStorage, false);
    }

    /**
     * Same checks as queueTransport, but an existing entry for this object and target takes the
     * new amount instead of adding to it.
     */
    public boolean queueOrReplaceTransport(UPObjectReference object, int amount, UPObjectReference targetStorage) {
        return doQueueTransport(object, amount, targetStorage, true);
    }

    /**
     * Returns false and leaves the queue untouched if the target or the object's parent is not
     * accessible, the object has no physical aspect, or more than one unit of a non-stackable
     * object is asked for. Null references and non-positive amounts fail the Dev checks.
     */
    protected boolean doQueueTransport(UPObjectReference object, int amount, UPObjectReference targetStorage, boolean replaceExistingEntries) {
        Dev.checkNotNull(object);
        Dev.check(amount > 0);
        Dev.checkNotNull(targetStorage);

        if (!canAccess(targetStorage)) {
            return false;
        }

        UPAspectReference<UPPhysicalCoreAspect> objectPhysical = getAspect(object, UPPhysicalCoreAspect.class);
        if (objectPhysical == null) {
            return false;
        }

        final UPObjectReference objectParent;
        // The context is closed before the parent is checked, so canAccess runs outside it.
        try (UPPhysicalCoreAspect physicalCoreAspect = enterContext(objectPhysical)) {
            objectParent = physicalCoreAspect.getParentObject();
        }
        if (!canAccess(objectParent)) {
            return false;
        }

        UPAspectReference stackable = getAspectForSuperclass(object, StackableBaseAspect.class);
        if (stackable == null && amount > 1) {
            return false;
        }

        UPList<Q> queue = getOrderedTransportQueue();
        Q existingEntry = null;
        for (Q entry : queue) {
            if (entry.getObjectToTransport().equals(object) && entry.getTarget().equals(targetStorage)) {
                existingEntry = entry;
                break; //only one entry per object per target
            }
        }

        // Merging keeps one entry per object and target: 3 queued plus 2 gives 5 when adding, or 2
        // when replacing.
        int entryAmount = amount;
        if (existingEntry != null) {
            // The old entry is removed rather than edited, so the merged entry moves to the end of
            // the queue.
            queue.remove(existingEntry);
            if (!replaceExistingEntries)
                entryAmount += existingEntry.getAmount();
        }
        Q newEntry = createQueueEntry(object, targetStorage, entryAmount);
        queue.add(newEntry);
        // The changed list is handed back so the subclass can store it.
        updateTransportQueue(queue);
        return true; //success
    }

    protected abstract UPList<Q> getOrderedTransportQueue();
    protected abstract void updateTransportQueue(UPList<Q> list);
    protected abstract Q createQueueEntry(UPObjectReference object, UPObjectReference storage, int amount);
    protected abstract boolean canAccess(UPObjectReference storageRef);


}
