/*
 * Keeps items in numbered slots and moves, stacks, splits and removes them, whether the request
 * comes from direct calls or from network input events. Each slot index in LINK_Items is linked to
 * an item's physical core aspect, and two caches hold list and map views of those links. Any link
 * or unlink clears both caches. The static handlers check their arguments and pass them to the
 * public operations. Those operations check inventory access, change the links, and end by calling
 * onContentsChanged. Subclasses supply the slot count, the volume and per-slot admission rules,
 * error reporting and the client refresh.
 */
package com.elvovel.networking.framework.aspects;

import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.DevException;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.MapLinkChangeAdapter;
import com.elvovel.networking.framework.Permissions;
import com.elvovel.networking.framework.exceptions.InsufficientVolumeException;
import com.elvovel.networking.framework.exceptions.InventoryCapacityException;
import com.elvovel.networking.framework.exceptions.NoFreeSlotsException;
import com.elvovel.networking.framework.types.Cache;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.FrameworkDestructionCauses;
import com.elvovel.networking.framework.types.LinkMonitor;
import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.MapChildLink;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.NetworkEventType2Args;
import com.elvovel.networking.framework.types.NetworkEventType3Args;
import com.elvovel.networking.framework.types.ParentLinkReference;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.StaticEventHandler2Args;
import com.elvovel.networking.framework.types.StaticEventHandler3Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class StorageBaseAspect<T extends StorageBaseAspect<T>> extends UPAspect<T> {

    /**
     * Rebuilt by getItemList after each link change. It is declared before LINK_Items, so it
     * already exists when that link's adapter can first clear it.
     */
    private final Cache<List<UPAspectReference<UPPhysicalCoreAspect>>> CACHE_ItemList = new Cache<>(this);
    /**
     * Slot-keyed view built lazily by getItemMap and cleared together with CACHE_ItemList.
     */
    private final Cache<Map<Integer, UPAspectReference<UPPhysicalCoreAspect>>> CACHE_ItemMap = new Cache<>(this);

    protected StorageBaseAspect(Simulator simulator) {
        super(simulator);
    }

    /**
     * Maps a slot index to the item whose physical aspect's LINK_Parent is connected here.
     * Clearing both caches after every link and unlink keeps the list and map views in step with
     * the real slots.
     */
    protected final MapChildLink<Integer, StorageBaseAspect<T>, UPPhysicalCoreAspect> LINK_Items = new MapChildLink<>(this, Integer.class, new MapLinkChangeAdapter<Integer, UPPhysicalCoreAspect>() {
        @Override
        public void postLink(Integer key, LinkReference<UPPhysicalCoreAspect> targetAspect) {
            CACHE_ItemList.clear();
            CACHE_ItemMap.clear();
        }

        @Override
        public void postUnlink(Integer key, LinkReference<UPPhysicalCoreAspect> targetAspect) {
            CACHE_ItemList.clear();
            CACHE_ItemMap.clear();
        }
    });
    public final LinkMonitor<?> MONITOR_Items = LINK_Items.getMonitor();

    /**
     * Returns the first non-null target in the link map's iteration order, or null if the storage
     * is empty. Unlike the other readers, it does not call checkAccess.
     */
    public UPAspectReference<UPPhysicalCoreAspect> getFirstItem() {

        for (Map.Entry<Integer, ParentLinkReference<UPPhysicalCoreAspect>> entry : LINK_Items.getTargets().entrySet()) {
            if (entry.getValue() == null)
                continue;

            return entry.getValue().getAspectReference();

        }

        return null;

    }

    /* ***********************************
     * Network Subscriptions
     * *********************************** */

    public static final NetworkEventType2Args<Integer, Integer> EVENTTYPE_InputSplitStack = new NetworkEventType2Args<>(Integer.class, Integer.class);
    /**
     * Arguments are the two slot indexes to merge. The handler ignores a request whose indexes are
     * equal.
     */
    public static final NetworkEventType2Args<Integer, Integer> EVENTTYPE_InputMergeStacks = new NetworkEventType2Args<>(Integer.class, Integer.class);
    /**
     * Arguments are the source slot, the target storage object and the target slot. A null target
     * slot means any free slot in the target.
     */
    public static final NetworkEventType3Args<Integer, UPObjectReference, Integer> EVENTTYPE_InputTransferItem = new NetworkEventType3Args<>(Integer.class, UPObjectReference.class, Integer.class);

    /**
     * Argument is an item object to pull into this storage with its whole quantity.
     */
    public static final NetworkEventType1Args<UPObjectReference> EVENTTYPE_InputAddItem = new NetworkEventType1Args<>(UPObjectReference.class);
    /**
     * Arguments are the destination slot in this storage and the item object to place there.
     */
    public static final NetworkEventType2Args<Integer, UPObjectReference> EVENTTYPE_InputTransferItemToSlot = new NetworkEventType2Args<>(Integer.class, UPObjectReference.class);
    /**
     * Argument is an item stored here. Its whole quantity is removed and kept, not discarded.
     */
    public static final NetworkEventType1Args<UPObjectReference> EVENTTYPE_InputRemoveItem = new NetworkEventType1Args<>(UPObjectReference.class);
    /**
     * Arguments are a source slot and a destination slot, both in this storage.
     */
    public static final NetworkEventType2Args<Integer, Integer> EVENTTYPE_InputMoveItem = new NetworkEventType2Args<>(Integer.class, Integer.class);

    /**
     * Argument is the storage aspect that receives every item held here.
     */
    public static final NetworkEventType1Args<UPAspectReference> EVENTTYPE_InputMoveAllItems = new NetworkEventType1Args<>(UPAspectReference.class);

    /**
     * The superclass subscriptions run first. Then each of the eight input event types is bound to
     * the handler that validates it and calls the matching operation.
     */
    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        subscribeStatic(EVENTTYPE_InputSplitStack, HANDLER_SplitStack);
        subscribeStatic(EVENTTYPE_InputMergeStacks, HANDLER_MergeStacks);
        subscribeStatic(EVENTTYPE_InputTransferItem, HANDLER_TransferItem);
        subscribeStatic(EVENTTYPE_InputAddItem, HANDLER_AddItem);
        subscribeStatic(EVENTTYPE_InputTransferItemToSlot, HANDLER_TransferItemToSlot);
        subscribeStatic(EVENTTYPE_InputRemoveItem, HANDLER_RemoveItem);
        subscribeStatic(EVENTTYPE_InputMoveItem, HANDLER_MoveItem);
        subscribeStatic(EVENTTYPE_InputMoveAllItems, HANDLER_MoveAllItems);
    }

    /**
     * An empty slot is ignored. Otherwise the item's stackable aspect is resolved and passed to
     * splitStack with the requested quantity.
     */
    private final StaticEventHandler2Args<Integer, Integer> HANDLER_SplitStack = new StaticEventHandler2Args<Integer, Integer>(this) {
        @Override
        public void call(Integer index, Integer splitQuantity) {

            UPAspectReference<UPPhysicalCoreAspect> itemRef = getItem(index);
            if (itemRef == null)
                return;
            UPAspectReference<StackableBaseAspect> stackable = getAspectForSuperclass(itemRef, StackableBaseAspect.class);
            splitStack(stackable, splitQuantity);
        }
    };

    /**
     * Merging a slot with itself is skipped. Otherwise the second slot's stack is merged into the
     * first slot's stack.
     */
    private final StaticEventHandler2Args<Integer, Integer> HANDLER_MergeStacks = new StaticEventHandler2Args<Integer, Integer>(this) {
        @Override
        public void call(Integer firstIndex, Integer secondIndex) {

            if (Objects.equals(firstIndex, secondIndex))
                return;

            UPAspectReference<StackableBaseAspect> stackableA = getAspectForSuperclass(getItem(firstIndex), StackableBaseAspect.class);
            UPAspectReference<StackableBaseAspect> stackableB = getAspectForSuperclass(getItem(secondIndex), StackableBaseAspect.class);
            mergeStacks(stackableA, stackableB);
        }
    };

    /**
     * An empty source slot or a target that is not a storage ends the request silently. A target
     * that is this same storage is logged and refused, because moves within one storage go through
     * the move-item event instead.
     */
    private final StaticEventHandler3Args<Integer, UPObjectReference, Integer> HANDLER_TransferItem = new StaticEventHandler3Args<Integer, UPObjectReference, Integer>(this) {
        @Override
        public void call(Integer index, UPObjectReference targetStorage, Integer targetIndex) {

            UPAspectReference<UPPhysicalCoreAspect> itemRef = getItem(index);
            if (itemRef == null)
                return;
            UPObjectReference item = itemRef.getObjectReference();
            UPAspectReference<StorageBaseAspect> otherStorage = getAspectForSuperclass(targetStorage, StorageBaseAspect.class);
            if (otherStorage == null)
                return;

            if (otherStorage.getObjectReference().equals(getObjectReference())) {
                logger().warn("Attempted to do cross-inventory transfer within the same inventory " + targetStorage);
                return;
            }

            transferItem(item, otherStorage, targetIndex);

        }
    };

    /**
     * A null or non-simulating item is logged as an error. Capacity failures from addItem are
     * logged as warnings and not passed to the network layer.
     */
    private final StaticEventHandler1Args<UPObjectReference> HANDLER_AddItem = new StaticEventHandler1Args<UPObjectReference>(this) {
        @Override
        public void call(UPObjectReference item) {
            try {
                if (item == null || !isSimulating(item)) {
                    logger().error("Unable to move item " + item + " to inventory - not simulating");
                    return;
                }
                addItem(item, getQuantity(item));
            } catch (InventoryCapacityException e) {
                logger().warn("Unable to move item " + item + " to inventory " + StorageBaseAspect.this + ": " + e);
            }
        }
    };

    /**
     * The boolean result of transferItemToSlot is discarded, so a refused transfer leaves no trace
     * here.
     */
    private final StaticEventHandler2Args<Integer, UPObjectReference> HANDLER_TransferItemToSlot = new StaticEventHandler2Args<Integer, UPObjectReference>(this) {
        @Override
        public void call(Integer key, UPObjectReference objectRef) {
            transferItemToSlot(key, objectRef);
        }
    };

    /**
     * Uses the item's full quantity with discard false. For a stackable item this fires the
     * dropped-in-space event on the returned object.
     */
    private final StaticEventHandler1Args<UPObjectReference> HANDLER_RemoveItem = new StaticEventHandler1Args<UPObjectReference>(this) {
        @Override
        public void call(UPObjectReference item) {

            if (!isSimulating(item)) {
                logger().error("Unable to remove non-simulating item " + item);
                return;
            }

            removeItem(item, getQuantity(item), false);

        }
    };

    /**
     * Equal slots are a no-op. Otherwise moveItem relocates, merges or swaps the two slots.
     */
    private final StaticEventHandler2Args<Integer, Integer> HANDLER_MoveItem = new StaticEventHandler2Args<Integer, Integer>(this) {
        @Override
        public void call(Integer slotA, Integer slotB) {

            if (Objects.equals(slotA, slotB))
                return;

            moveItem(slotA, slotB);

        }
    };

    /**
     * Forwards to transferAllItems, which checks the receiver before moving anything.
     */
    private final StaticEventHandler1Args<UPAspectReference> HANDLER_MoveAllItems = new StaticEventHandler1Args<UPAspectReference>(this) {
        @Override
        public void call(UPAspectReference receiverStorage) {
            transferAllItems(receiverStorage);
        }
    };

    /* ***********************************
     * Content Change Handling
     * *********************************** */

    protected void onContentsChanged() {
        // Only the client reacts to content changes. On the server this method has no effect
        // unless a subclass overrides it.
        if (UPUtils.isClient()) {
            onContentsChangedOnClient();
        }
    }

    @Override
    protected void onFieldsSetOnClient() {
        // Field updates received on the client trigger the same refresh as local content changes.
        onContentsChangedOnClient();
    }

    /* ***********************************
     * Permission-based and controlled item access
     * *********************************** */

    /**
     * Get a list of all items in the storage.
     */
    public List<UPAspectReference<UPPhysicalCoreAspect>> getItemList() {
        // Access is checked on every call, even when the cached list is reused. The list holds
        // only occupied slots, in the iteration order of LINK_Items.getTargets(), and is rebuilt
        // only after a link change clears the cache.
        checkAccess(Permissions.ACCESS_INVENTORY);
        return CACHE_ItemList.get(() -> {
            Map<Integer, ParentLinkReference<UPPhysicalCoreAspect>> linkItems = LINK_Items.getTargets();
            List<UPAspectReference<UPPhysicalCoreAspect>> items = new ArrayList<>(linkItems.size());
            for (ParentLinkReference<UPPhysicalCoreAspect> linkItem : linkItems.values()) {
                items.add(linkItem.aspectReference);
            }
            return items;
        });
    }

    public Map<Integer, UPAspectReference<UPPhysicalCoreAspect>> getItemMap() {
        // Keys are the occupied slot indexes only. The LinkedHashMap keeps the same iteration
        // order as the underlying targets.
        checkAccess(Permissions.ACCESS_INVENTORY);
        return CACHE_ItemMap.get(() -> {
            Map<Integer, ParentLinkReference<UPPhysicalCoreAspect>> linkItems = LINK_Items.getTargets();
            Map<Integer, UPAspectReference<UPPhysicalCoreAspect>> items = new LinkedHashMap<>();
            for (Map.Entry<Integer, ParentLinkReference<UPPhysicalCoreAspect>> entry : linkItems.entrySet()) {
                items.put(entry.getKey(), entry.getValue().aspectReference);
            }
            return items;
        });
    }

    /**
     * Get the item in a specific slot, or null if the slot is empty
     */
    public UPAspectReference<UPPhysicalCoreAspect> getItem(int index) {
        // The int index is boxed for the map lookup. An empty slot, or an index outside the slot
        // range, returns null.
        checkAccess(Permissions.ACCESS_INVENTORY);
        ParentLinkReference<UPPhysicalCoreAspect> target = LINK_Items.getTargets().get(index);
        return target != null ? target.aspectReference : null;
    }

    public UPObjectReference findItem(ReturningCallable1Args<Boolean, UPObject> filter) {
        // Items that are no longer simulating are skipped. The filter runs in each item object's
        // read-only context, and the first accepted object in item-list order is returned, or null
        // if none is accepted.
        checkAccess(Permissions.ACCESS_INVENTORY);
        for (UPAspectReference<UPPhysicalCoreAspect> item : getItemList()) {
            if (!isSimulating(item))
                continue;
            UPObjectReference object = item.getObjectReference();
            boolean acceptedByFilter = inReturningReadOnlyContext(object, filter);
            if (acceptedByFilter) {
                return object;
            }
        }
        return null;
    }

    public UPObjectReference findItem(String infoClass, String infoName) {
        // Same scan as the filter variant, but the match is decided by the item's core aspect
        // comparing its info class and name.
        checkAccess(Permissions.ACCESS_INVENTORY);
        for (UPAspectReference<UPPhysicalCoreAspect> item : getItemList()) {
            if (!isSimulating(item))
                continue;
            UPAspectReference<UPPhysicalCoreAspect> coreRef = getCoreAspect(item);
            boolean match = inReturningReadOnlyContext(coreRef, core -> core.hasEqualInfo(infoClass, infoName));
            if (match)
                return item.getObjectReference();
        }
        return null;
    }

    /* ***********************************
     * General operations
     * *********************************** */

    public void splitStack(UPAspectReference<StackableBaseAspect> stackable, int splitQuantity) {
        // A non-positive quantity is reported through onError and nothing changes. The free slot
        // is found before the stack is touched, so a full storage throws NoFreeSlotsException and
        // ends the split before any new stack exists.
        Dev.checkNotNull(stackable);
        checkAccess(Permissions.ACCESS_INVENTORY);
        if (splitQuantity < 1) {
            onError("Split quantity must be at least 1");
            return;
        }
        try {
            Integer slot = findCompatibleFreeSlot(stackable.getObjectReference(), splitQuantity);
            UPAspectReference<UPPhysicalCoreAspect> physical = getAspect(stackable, UPPhysicalCoreAspect.class);
            // The stack must already sit in this storage. Splitting a foreign stack would create a
            // new object here without taking anything from this storage.
            Dev.check(isStoredHere(physical), "This stack is not stored in this storage");
            UPObjectReference newStack = inReturningContext(stackable, _stackable -> {
                // Inside the stack's context the quantity must be strictly larger than the split.
                // For example, a stack of 5 refuses a split of 5 or 6 but accepts 4.
                int stackSize = _stackable.getQuantity();
                if (stackSize <= splitQuantity) {
                    onError("The stack only has " + stackSize + " items - can't split out " + splitQuantity);
                    return null;
                }
                return _stackable.createSplitOutStack(splitQuantity);
            });
            if (newStack == null)
                return;
            UPAspectReference<UPPhysicalCoreAspect> newStackPhysical = getAspect(newStack, UPPhysicalCoreAspect.class);
            // The new stack's parent link is connected into the slot chosen before the split. That
            // slot was approved for splitQuantity units of the original object.
            inContext(newStackPhysical, _newStackPhysical -> {
                Dev.check(LINK_Items.connect(slot, _newStackPhysical.LINK_Parent), "Expected this to work... wtf!");
            });
            onContentsChanged();
        } catch (NoFreeSlotsException e) {
            onError(e.getMessage());
        }
    }

    /**
     * Stack A receives and stack B is emptied. Both must already be stored here, and compatibility
     * is checked in A's context before anything changes.
     */
    public void mergeStacks(UPAspectReference<StackableBaseAspect> stackableA, UPAspectReference<StackableBaseAspect> stackableB) {
        Dev.checkNotNull(stackableA);
        Dev.checkNotNull(stackableB);
        checkAccess(Permissions.ACCESS_INVENTORY);
        UPAspectReference<UPPhysicalCoreAspect> physicalA = getAspect(stackableA, UPPhysicalCoreAspect.class);
        UPAspectReference<UPPhysicalCoreAspect> physicalB = getAspect(stackableB, UPPhysicalCoreAspect.class);
        Dev.check(isStoredHere(physicalA), "Stack A is not stored in this storage");
        Dev.check(isStoredHere(physicalB), "Stack B is not stored in this storage");
        inContext(stackableA, _stackableA -> {
            // Checking whether they can be merged
            Dev.check(_stackableA.isCompatible(stackableB), "Stacks are not compatible for merging");

            // disconnecting B from the parent
            disconnectFromParent(physicalB);
            // copying the quantity from stackableB to stackableA
            int quantity = inReturningContext(stackableB, _stackableB -> {
                int quantityB = _stackableB.getQuantity();
                _stackableB.onMergedStack();
                return quantityB;
            });
            _stackableA.addToStack(quantity);
        });
        onContentsChanged();
    }

    /**
     * With no target index, the receiving storage picks a slot through addItem with the item's
     * full quantity, and a capacity failure is reported through this storage's onError. With a
     * target index, the receiving storage's transferItemToSlot decides, and its boolean result is
     * ignored.
     */
    public void transferItem(UPObjectReference item, UPAspectReference<? extends StorageBaseAspect> otherStorage, Integer targetIndex) {
        Dev.checkNotNull(item);
        Dev.checkNotNull(otherStorage);
        checkAccess(Permissions.ACCESS_INVENTORY);
        if (targetIndex == null) {
            // Where it goes into any slot in the given inventory.
            try (StorageBaseAspect _otherStorage = enterContext(otherStorage)) {
                _otherStorage.addItem(item, getQuantity(item));
            } catch (InventoryCapacityException e) {
                onError(e.getMessage());
            }
        } else {
            // where it goes into a specific slot in the given inventory.
            inContext(otherStorage, _otherStorage -> {
                _otherStorage.transferItemToSlot(targetIndex, item);
            });
        }
    }

    public void transferAllItems(UPAspectReference<? extends StorageBaseAspect> receiverStorage) {
        // A destroyed receiver is logged and nothing moves. This check runs before the access
        // check.
        if (!isSimulating(receiverStorage)) {
            logger().error("Cannot transfer items to destroyed storage " + receiverStorage);
            return;
        }
        checkAccess(Permissions.ACCESS_INVENTORY);

        // Each item goes into any slot of the receiver. A failure for one item is reported by
        // transferItem, and the loop continues with the rest.
        Map<Integer, UPAspectReference<UPPhysicalCoreAspect>> senderItems = getItemMap();
        for (UPAspectReference<UPPhysicalCoreAspect> itemRef : senderItems.values()) {
            if (itemRef != null) {
                transferItem(itemRef.getObjectReference(), receiverStorage, null);
            }
        }
    }

    public void transferAllItemsInList(List<UPObjectReference> itemList, UPAspectReference<StorageBaseAspect> receiverStorage) {
        // Counts addItem calls that return without throwing, including ones that return false. The
        // first capacity exception stops the loop. For example, with 5 items and a failure on the
        // third, 2 are counted as transferred and 3 as not.
        int itemsTransferred = 0;
        try {

            for (UPObjectReference itemRef : itemList) {
                // The receiver's context is entered and left once per item, so every addItem runs
                // inside the receiver with this storage as caller.
                try (StorageBaseAspect storage = enterContext(receiverStorage)) {
                    storage.addItem(itemRef, getQuantity(itemRef));
                    itemsTransferred++;
                }
            }
        } catch (InventoryCapacityException e) {
            onError(e.getMessage() + ":\n" + itemsTransferred + "items were transferred, " + (itemList.size() - itemsTransferred) + "still not transferred");
        }
    }

    /**
     * Like the list variant, but each map value is the quantity to add. A value smaller than the
     * stack size moves only part of that stack.
     */
    public void transferAllItemsInMap(Map<UPObjectReference, Integer> itemMap, UPAspectReference<StorageBaseAspect> receiverStorage) {
        int itemsTransferred = 0;
        try {

            for (Map.Entry<UPObjectReference, Integer> entry : itemMap.entrySet()) {
                try (StorageBaseAspect storage = enterContext(receiverStorage)) {
                    storage.addItem(entry.getKey(), entry.getValue());
                    itemsTransferred++;
                }
            }
        } catch (InventoryCapacityException e) {
            onError(e.getMessage() + ":\n" + itemsTransferred + "items were transferred, " + (itemMap.size() - itemsTransferred) + "still not transferred");
        }
    }

    /**
     * Works only within this storage. An empty source slot leaves everything unchanged.
     */
    public void moveItem(Integer slotA, Integer slotB) {
        checkAccess(Permissions.ACCESS_INVENTORY);
        Map<Integer, ParentLinkReference<UPPhysicalCoreAspect>> targetMap = LINK_Items.getTargets();
        ParentLinkReference<UPPhysicalCoreAspect> itemALinkRef = targetMap.get(slotA);
        if (itemALinkRef == null) {
            return;
        }
        ParentLinkReference<UPPhysicalCoreAspect> itemBLinkRef = targetMap.get(slotB);
        // Disconnecting before connecting frees the item's single parent link, so it can be
        // attached to the new key.
        if (itemBLinkRef == null) {
            // The target slot is empty - we just need to move A to B
            LINK_Items.disconnect(slotA, itemALinkRef);
            LINK_Items.connect(slotB, itemALinkRef);
            onContentsChanged();
            return;
        }
        UPObjectReference itemARef = itemALinkRef.aspectReference.getObjectReference();
        UPObjectReference itemBRef = itemBLinkRef.aspectReference.getObjectReference();
        UPAspectReference<StackableBaseAspect> itemAStackableRef = getAspectForSuperclass(itemARef, StackableBaseAspect.class);
        UPAspectReference<StackableBaseAspect> itemBStackableRef = getAspectForSuperclass(itemBRef, StackableBaseAspect.class);
        // Two compatible stacks are merged, not swapped. mergeStacks is called with B first, so
        // B's slot keeps the combined stack and A's slot becomes empty.
        if (itemAStackableRef != null && itemBStackableRef != null) {
            // They are both stackable, we can merge the stack of A into B
            boolean compatible = inReturningReadOnlyContext(itemAStackableRef, stackable -> {
                // Checking whether they can be merged
                return stackable.isCompatible(itemBStackableRef);
            });
            if (compatible) {
                mergeStacks(itemBStackableRef, itemAStackableRef);
                return;
            }
        }
        // either they are non-stackable or they're not compatible, so we got to switch slots
        LINK_Items.disconnect(slotA, itemALinkRef);
        LINK_Items.disconnect(slotB, itemBLinkRef);
        LINK_Items.connect(slotA, itemBLinkRef);
        LINK_Items.connect(slotB, itemALinkRef);
        onContentsChanged();
    }

    /**
     * Moves an item from wherever it is into a given slot here. It returns true only if the item,
     * or its whole quantity, ends up stored here.
     */
    public boolean transferItemToSlot(Integer targetKey, UPObjectReference itemARef) {
        if (targetKey == null) return false;
        if (!isSimulating(itemARef)) return false;
        checkAccess(Permissions.ACCESS_INVENTORY);

        // We are transferring an item from another inventory into this one. We'll have to do some checking.
        // Before we can transfer, we need to know what is in that slot.
        // But first, we'll check if there is room for this item in general.
        if (approveItemAddition(itemARef, targetKey, getQuantity(itemARef)) < getQuantity(itemARef))
            return false;


        Map<Integer, ParentLinkReference<UPPhysicalCoreAspect>> targetMap = LINK_Items.getTargets();
        ParentLinkReference<UPPhysicalCoreAspect> itemBLinkRef = targetMap.get(targetKey); // Item in target slot
        // The item's own link end and its current parent link are read before any change. The
        // parent link keeps the old storage and slot key for the swap path.
        ParentLinkReference<UPPhysicalCoreAspect> itemALinkRef = inReturningReadOnlyContext(itemARef, item -> item.getAspect(UPPhysicalCoreAspect.class).getParentLinkReference()); // Link to moved item
        ChildLinkReference<?> itemALinkRefToParent = inReturningReadOnlyContext(itemARef, item -> item.getAspect(UPPhysicalCoreAspect.class).getParentLink());

        // Lets first check if we can actually add the item to the link.
        boolean canConnect = LINK_Items.canConnect(targetKey, itemALinkRef);
        if (!canConnect)
            return false;

        // In the empty-slot case, an item with a parent is detached first. If that parent is
        // neither a storage nor a slot, the detach fails and the transfer returns false.
        if (itemBLinkRef == null) {
            // The target slot is empty, so all we have to do is transfer the item into the empty slot
            if (itemALinkRefToParent != null) {
                boolean success = disconnectFromParent(itemARef);
                if (!success)
                    return false;
            }
            LINK_Items.connect(targetKey, itemALinkRef);
            onContentsChanged();
            return true;
        }
        UPObjectReference itemBRef = itemBLinkRef.aspectReference.getObjectReference();
        if (itemBRef.equals(itemARef)) {
            return false; // can't transfer an item into itself.
        }
        // Occupied slot: if both items are compatible stacks, A's units are added to B and A is
        // then destroyed. For example, A holding 4 into B holding 6 leaves a single stack of 10 in
        // the target slot.
        UPAspectReference<StackableBaseAspect> itemAStackableRef = getAspectForSuperclass(itemARef, StackableBaseAspect.class);
        UPAspectReference<StackableBaseAspect> itemBStackableRef = getAspectForSuperclass(itemBRef, StackableBaseAspect.class);
        if (itemAStackableRef != null && itemBStackableRef != null) {
            // They are both stackable, we can merge the stack of A into B
            boolean compatible = inReturningReadOnlyContext(itemAStackableRef, stackable -> {
                // Checking whether they can be merged
                return stackable.isCompatible(itemBStackableRef);
            });
            if (compatible) {
                // We can apply items from the A stack into the B stack. Then destroy A.
                int quantity = inReturningReadOnlyContext(itemAStackableRef, StackableBaseAspect::getQuantity);
                boolean disconnectASuccess = disconnectFromParent(itemARef);
                if (!disconnectASuccess)
                    return false;

                inContext(itemBStackableRef, itemBStackable -> {
                    itemBStackable.addToStack(quantity);
                });
                destroy(itemALinkRef.aspectReference.getObjectReference(), FrameworkDestructionCauses.MERGED_STACK);

                onContentsChanged();
                return true;
            }
        }

        // Create a safe STORAGE -> ITEM -> STORAGE sequence
        boolean foundStorage = itemALinkRefToParent != null && UPUtils.isSubclassOf(itemALinkRefToParent.aspectReference.getAspectClass(), StorageBaseAspect.class);
        if (foundStorage) {
            // Order matters: the target slot is freed, A leaves its old storage, and A is linked
            // here. Then the old storage is asked to take B into A's former slot.
            boolean disconnectSuccess = LINK_Items.disconnect(targetKey);
            if (!disconnectSuccess)
                return false;
            boolean disconnectASuccess = disconnectFromParent(itemARef);
            if (!disconnectASuccess)
                return false;

            LINK_Items.connect(targetKey, itemALinkRef);
            UPAspectReference<StorageBaseAspect> otherStorageRef = (UPAspectReference<StorageBaseAspect>) itemALinkRefToParent.aspectReference;
            boolean returned = inReturningContext(otherStorageRef, otherStorage -> otherStorage.transferItemToSlot((Integer) itemALinkRefToParent.getKey(), itemBRef));
            // If the old storage refuses B, A is sent back to its former slot, and B, which has no
            // parent after the disconnect, is relinked into the target slot.
            if (!returned) {
                // Put both items back where they were
                inContext(otherStorageRef, otherStorage -> {
                    otherStorage.transferItemToSlot((Integer) itemALinkRefToParent.getKey(), itemARef);
                });
                LINK_Items.connect(targetKey, itemBLinkRef);
                onContentsChanged();
                return false;
            }
            onContentsChanged();
            return true;
        }
        return false;
    }

    /**
     * Disconnects the given item from its parent (if it has one).
     * If the parent is a StorageBaseAspect, then disconnection is followed by its onContentsChanged()
     */
    protected boolean disconnectFromParent(UPObjectReference ref) {
        // An item that is no longer simulating counts as already detached. An item without a
        // parent also counts as success.
        if (!isSimulating(ref)) return true;
        return inReturningContext(ref, obj -> {
            UPPhysicalCoreAspect physical = obj.getCoreAspect();
            ChildLinkReference<?> parentLinkRef = physical.getParentLink();
            if (parentLinkRef == null)
                return true; // No parent

            // Storage parents are notified after a successful disconnect, so their clients
            // refresh. Slot parents are disconnected without notification, and any other parent
            // type is left attached and reported as false.
            boolean isStorage = UPUtils.isSubclassOf(parentLinkRef.aspectReference.getAspectClass(), StorageBaseAspect.class);
            if (isStorage) {
                boolean disconnectOk = physical.LINK_Parent.disconnect();
                UPAspectReference<StorageBaseAspect> itemParentRef = (UPAspectReference<StorageBaseAspect>) parentLinkRef.aspectReference;
                if (disconnectOk) {
                    // Notify the former storage that its contents changed
                    inContext(itemParentRef, StorageBaseAspect::onContentsChanged);
                }
                return disconnectOk;
            } else {
                boolean isSlot = UPUtils.isSubclassOf(parentLinkRef.aspectReference.getAspectClass(), SlotAspect.class);
                if (isSlot)
                    return physical.LINK_Parent.disconnect();
                return false;
            }

        });
    }

    protected boolean disconnectFromParent(UPAspectReference<?> ref) {
        // Resolves the aspect to its object and delegates, with the same rule that a
        // non-simulating reference counts as detached.
        if (!isSimulating(ref)) return true;
        return disconnectFromParent(ref.getObjectReference());
    }

    /**
     * Moves the whole item, without merging into existing stacks, into the first free slot
     * approved for a single unit, after checking volume for its full quantity. It does not call
     * checkAccess.
     */
    public boolean transferItemHere(UPObjectReference item) throws InventoryCapacityException {
        Dev.checkNotNull(item);

        // Pre-conditions
        UPAspectReference<UPPhysicalCoreAspect> itemPhysical = Dev.checkNotNull(getAspect(item, UPPhysicalCoreAspect.class), "Expected the item to have a physical aspect");
        if (isStoredHere(itemPhysical)) {
            logger().warn("Attempt to add item " + item + " that is already stored in this storage " + this);
            return false;
        }


        // Save/Find previous containing inventory (to update later, if necessary)
        UPAspectReference<StorageBaseAspect> originalStorage = getCurrentStorage(itemPhysical);

        // Find a free slot. Fail if there is none
        Integer freeSlot = findCompatibleFreeSlot(item);

        // Check that the storage has enough volume for the item. Fail if it hasn't
        if (!checkSufficientVolume(item, getQuantity(item)))
            throw new InsufficientVolumeException("Insufficient volume in storage");

        // Add item to inventory.

        boolean connectSuccess = connectLink(freeSlot, itemPhysical);
        if (!connectSuccess) return false;

        // Call onContentsChanged on both inventories
        if (originalStorage != null) {
            inContext(originalStorage, StorageBaseAspect::onContentsChanged);
        }
        onContentsChanged();
        return true;
    }

    /**
     * Adds requestedQty units of the item, either by merging them into a compatible stack here or
     * by placing them in a free slot. It returns false when the item is already here or when
     * linking fails.
     */
    public boolean addItem(UPObjectReference item, int requestedQty) throws InventoryCapacityException {
        Dev.checkNotNull(item);
        Dev.check(requestedQty >= 1, "Quantity must be at least 1");
        UPAspectReference<UPPhysicalCoreAspect> itemPhysicalRef = Dev.checkNotNull(getAspect(item, UPPhysicalCoreAspect.class), "Expected the item to have a physical aspect");

        checkAccess(Permissions.ACCESS_INVENTORY);

        // Pre-condition: item isn't already inside this inventory.
        if (isStoredHere(itemPhysicalRef)) {
            logger().warn("Attempt to add item " + item + " that is already stored in this storage " + this);
            return false;
        }

        // Pre-condition: fail if the item can't fit due to maximum capacity
        if (!checkSufficientVolume(item, requestedQty)) throw new InsufficientVolumeException("Insufficient volume in storage");

        // Step 2) Hunt down and save the inventory that contained our item.
        UPAspectReference<StorageBaseAspect> originalStorage = getCurrentStorage(itemPhysicalRef);

        // Step 3) Is item stackable?, 3a) No: find a free slot / 3b) Yes; item has a stack size.
        UPAspectReference<StackableBaseAspect> itemStack = getAspectForSuperclass(item, StackableBaseAspect.class);
        if (itemStack == null) {
            // 3c) Find a free slot + transfer item to free slot
            Integer freeSlot = findCompatibleFreeSlot(item);
            boolean connectSuccess = connectLink(freeSlot, itemPhysicalRef);
            if (!connectSuccess)
                return false;
        } else {
            try (StackableBaseAspect _itemStack = enterContext(itemStack)) {
                int stackSize = _itemStack.getQuantity();

                // finding compatible stack in this storage
                UPAspectReference<? extends StackableBaseAspect> existingStack = findCompatibleStack(itemStack);

                // check that the stack fits
                if (!checkSufficientVolume(item, requestedQty)) throw new InsufficientVolumeException("Insufficient volume in storage");

                // Whole stack: a compatible stack here absorbs the units and the source is emptied
                // through onEmptyStack. Otherwise the item object itself moves into a free slot.
                if (requestedQty == stackSize) {
                    // The whole stack is added: merge it into an existing stack,
                    // or move the item to a free slot.
                    if (existingStack != null) {
                        // requires existing stack
                        inContext(existingStack, _existingStack -> {
                            _existingStack.addToStack(requestedQty);
                        });
                        _itemStack.onEmptyStack();
                    } else {
                        // or requires free slot
                        Integer slot = null;
                        try {
                            slot = findCompatibleFreeSlot(item, requestedQty);
                        } catch (NoFreeSlotsException e) {
                            onError(e.getMessage());
                            return false;
                        }
                        boolean connectSuccess = connectLink(slot, itemPhysicalRef);
                        if (!connectSuccess) {
                            onError("Unexpected error when moving item");
                            return false;
                        }
                    }
                } else if (requestedQty < stackSize) {
                    // Part of the stack is added: move it onto an existing stack,
                    // or split it out into a free slot.
                    if (existingStack != null) {
                        inContext(existingStack, _newStack -> {
                            _itemStack.removeFromStack(requestedQty);
                            _newStack.addToStack(requestedQty);
                        });
                    } else {
                        // We'll still need a free slot, because we're not merging with an existing stack.
                        Integer slot = null;
                        try {
                            slot = findCompatibleFreeSlot(item, requestedQty);
                        } catch (NoFreeSlotsException e) {
                            onError(e.getMessage());
                            return false;
                        }
                        // Without a compatible stack, the requested units become a new object that
                        // is linked into the free slot. The slot is found before the split, so a
                        // full storage splits nothing.
                        UPObjectReference newStack = _itemStack.createSplitOutStack(requestedQty);
                        boolean connectSuccess = connectLink(slot, getAspect(newStack, UPPhysicalCoreAspect.class));
                        if (!connectSuccess) {
                            onError("Unexpected error when moving item");
                            return false;
                        }
                    }
                } else {
                    // requested N > stack size (error)
                    throw new DevException("Requested to add " + requestedQty + " units, but stack only has " + stackSize);
                }
            }
        }

        // Call onContentsChanged() on the original inventory and on this one
        if (originalStorage != null) {
            // The original storage is refreshed even for partial adds, because its stack size
            // changed.
            inContext(originalStorage, StorageBaseAspect::onContentsChanged);
        }
        onContentsChanged();
        return true;
    }

    /**
     * Takes quantity units out of this storage. The removed object is returned, or null if it was
     * discarded or is not stored here.
     */
    public UPObjectReference removeItem(UPObjectReference item, int quantity, boolean discard) {
        Dev.checkNotNull(item);
        Dev.check(quantity >= 1, "Quantity must be at least 1");
        UPAspectReference<UPPhysicalCoreAspect> itemPhysical = Dev.checkNotNull(getAspect(item, UPPhysicalCoreAspect.class), "Expected the item to have a physical aspect");
        checkAccess(Permissions.ACCESS_INVENTORY);

        // Pre-condition: item is already inside this inventory.
        if (!isStoredHere(itemPhysical)) {
            logger().warn("Attempt to remove item " + item + " that is not stored in this storage " + this);
            return null;
        }

        // Step 2) item is stackable?
        UPAspectReference<StackableBaseAspect> itemStack = getAspectForSuperclass(item, StackableBaseAspect.class);
        UPObjectReference returnObject;
        // Non-stackable items must be removed one at a time. A kept item is returned with no
        // parent, and a discarded item is destroyed with the stack-discarded cause.
        if (itemStack == null) {
            // 2a) no --> the quantity must be 1
            Dev.check(quantity == 1, "Requested to remove " + quantity + " units, but must be 1 for non-stackable object");
            // 2b) remove the item, then discard it or return it
            disconnectFromParent(itemPhysical);
            if (discard) {
                destroy(itemPhysical.getObjectReference(), FrameworkDestructionCauses.STACK_DISCARDED);
                returnObject = null;
            } else
                returnObject = itemPhysical.getObjectReference();
        } else {
            // 3b) yes
            // check N != item_stacksize
            returnObject = inReturningContext(itemStack, _itemStack -> {
                int stackSize = _itemStack.getQuantity();
                Dev.check(quantity <= stackSize, "Requested to remove " + quantity + " units, but stack only has " + stackSize);

                // If query is for the whole stack:
                if (quantity == stackSize) {
                    // 3c) yes --> remove the whole stack, then discard it or return it
                    disconnectFromParent(itemPhysical);
                    if (discard) {
                        destroy(itemPhysical.getObjectReference(), FrameworkDestructionCauses.STACK_DISCARDED);
                        return null;
                    }
                    return itemPhysical.getObjectReference();
                } else if (discard) {
                    // if query for a portion of the stack, and it's going to be discarded
                    _itemStack.removeFromStack(quantity);
                    return null;
                } else {
                    // 3d) no --> split out the requested quantity
                    return _itemStack.createSplitOutStack(quantity);
                }
            });
            // Only kept stackable results get the dropped-in-space event. Non-stackable items and
            // discarded stacks do not.
            if (returnObject != null) {
                fireEvent(returnObject, StackableBaseAspect.EVENTTYPE_DroppedInSpace);
            }
        }
        // 4) onContentsChanged()
        onContentsChanged();
        return returnObject;
    }

    protected int getQuantity(UPObjectReference item) {
        // A non-stackable item counts as a quantity of 1. Otherwise the current stack size is read
        // in a read-only context.
        return inReturningReadOnlyContext(item, _item -> {
            StackableBaseAspect stackable = _item.getAspectForSuperclass(StackableBaseAspect.class);
            return stackable == null ? 1 : stackable.getQuantity();
        });
    }

    /**
     * The item is detached from any current parent first, and that result is not checked. Then it
     * is connected into the slot, and a failed connect is logged and returned as false.
     */
    private boolean connectLink(int slot, UPAspectReference<UPPhysicalCoreAspect> itemPhysicalRef) {
        Dev.checkNotNull(itemPhysicalRef);
        disconnectFromParent(itemPhysicalRef);
        boolean success = inReturningContext(itemPhysicalRef, itemPhysical -> LINK_Items.connect(slot, itemPhysical.LINK_Parent));
        if (!success) {
            logger().warn("Error connecting " + itemPhysicalRef + " into slot " + slot + " of " + this);
        }
        return success;
    }

    /**
     * Compares all the StackableBaseAspects in this inventory's items to find if there is a compatible stack.
     * If there is, then we return the stack. Otherwise returns null.
     */
    public UPAspectReference<StackableBaseAspect> findCompatibleStack(UPAspectReference<StackableBaseAspect> stackable) {
        // The first compatible simulating stack in item-list order wins. Compatibility is asked of
        // the stored stack, with the candidate as the argument.
        for (UPAspectReference<UPPhysicalCoreAspect> item : getItemList()) {
            if (!isSimulating(item))
                continue;
            UPAspectReference<StackableBaseAspect> otherStack = getAspectForSuperclass(item, StackableBaseAspect.class);
            boolean compatible = otherStack != null && inReturningReadOnlyContext(otherStack, _otherStack -> _otherStack.isCompatible(stackable));
            if (compatible) {
                return otherStack;
            }
        }
        return null;
    }

    protected boolean isStoredHere(UPAspectReference<UPPhysicalCoreAspect> physical) {
        // True only when the item's parent link points at this storage's LINK_Items. Items in
        // other storages or without a parent return false.
        return inReturningReadOnlyContext(physical, _physical -> {
            LinkReference<?> parentLink = _physical.getParentLink();
            return parentLink != null && parentLink.refersTo(LINK_Items);
        });
    }

    protected UPAspectReference<StorageBaseAspect> getCurrentStorage(UPAspectReference<UPPhysicalCoreAspect> physical) {
        // Returns null for items with no parent or with a parent that is not a storage aspect,
        // such as a slot.
        return inReturningReadOnlyContext(physical, _physical -> {
            LinkReference<?> parentLink = _physical.getParentLink();
            if (parentLink == null)
                return null;
            UPAspectReference<?> parentAspectRef = parentLink.getAspectReference();
            if (!UPUtils.isSubclassOf(parentAspectRef.getAspectClass(), StorageBaseAspect.class))
                return null;
            return (UPAspectReference<StorageBaseAspect>) parentAspectRef;
        });
    }

    protected Integer findCompatibleFreeSlot(UPObjectReference itemRef) throws NoFreeSlotsException {
        // Approval is requested for a single unit, whatever the item's real quantity.
        return findCompatibleFreeSlot(itemRef, 1);
    }

    /**
     * Scans indexes 0 to getCount() - 1 and skips occupied ones. It returns the lowest free index
     * where the subclass admits exactly the requested quantity. For example, with 4 slots, 0 and 1
     * occupied, slot 2 admitting 3 of 5 and slot 3 admitting 5, it returns 3.
     */
    protected Integer findCompatibleFreeSlot(UPObjectReference itemRef, int quantity) throws NoFreeSlotsException {
        Map<Integer, UPAspectReference<UPPhysicalCoreAspect>> itemMap = getItemMap();
        int values = getCount();
        for (int i = 0; i < values; i++) {
            if (!itemMap.containsKey(i)) {
                int numAdmittedItems = approveItemAddition(itemRef, i, quantity);
                if (numAdmittedItems == quantity) {
                    return i;
                }
            }
        }
        // Reached when no free index admits the full quantity, including when getCount() is zero.
        throw new NoFreeSlotsException("No free slots");
    }

    public int findNumFreeSlots() {
        Map<Integer, UPAspectReference<UPPhysicalCoreAspect>> itemMap = getItemMap();
        // Every linked key counts as occupied. For example, 10 slots with 3 items gives 7.
        return getCount() - itemMap.size();
    }

    /**
     * Upper bound, exclusive, of the slot indexes that findCompatibleFreeSlot scans.
     */
    protected abstract int getCount();

    /**
     * Client-side refresh run by onContentsChanged and when fields are set on the client.
     */
    protected abstract void onContentsChangedOnClient();

    /**
     * Receives failure messages. Operations that call it then return without changing the slots.
     */
    protected abstract void onError(String string);

    /**
     * A false result makes addItem and transferItemHere throw InsufficientVolumeException.
     */
    protected abstract boolean checkSufficientVolume(UPObjectReference item, int quantity);

    /**
     * Returns how many of the given units the slot would admit. findCompatibleFreeSlot requires
     * exactly the full quantity, and transferItemToSlot refuses any result below it.
     */
    protected abstract int approveItemAddition(UPObjectReference item, Integer targetIndex, int quantity);

}
