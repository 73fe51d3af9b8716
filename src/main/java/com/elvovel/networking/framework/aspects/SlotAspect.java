/*
 * Holds items in integer-keyed slots, using a map child link whose targets are the items' physical
 * core aspects, attached through each item's LINK_Parent. Two network input events connect or
 * disconnect an item. The handlers first check the addressed slot aspect, the lock state and the
 * key, then act on the link. The link adapter accepts only items that carry an aspect of
 * getItemClass() and pass approveItem. After each change it clears the cached item list and map
 * and fires events on the item and on this aspect. Subclasses supply the item class, the approval
 * rule and the slot count.
 */
package com.elvovel.networking.framework.aspects;

import com.elvovel.common.shared.util.Strings;
import com.elvovel.gefcommon.shared.elements.GameAspect;
import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.MapLinkChangeAdapter;
import com.elvovel.networking.framework.exceptions.NoFreeSlotsException;
import com.elvovel.networking.framework.types.Cache;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.EventRedirect;
import com.elvovel.networking.framework.types.InternalEventType1Args;
import com.elvovel.networking.framework.types.InternalEventType3Args;
import com.elvovel.networking.framework.types.LinkMonitor;
import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.ListCache;
import com.elvovel.networking.framework.types.MapChildLink;
import com.elvovel.networking.framework.types.NetworkEventType3Args;
import com.elvovel.networking.framework.types.ParentLinkReference;
import com.elvovel.networking.framework.types.ReadonlyEventType1Args;
import com.elvovel.networking.framework.types.SimpleEventRedirect;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler3Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.vsdata.shared.SlotLockState;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unused", "rawtypes", "unchecked"})
public abstract class SlotAspect<T extends SlotAspect<T, L>, L extends UPAspect> extends UPAspect<T> {
    // This is the exception message when findFreeSlot finds no key; the connect handler catches
    // that exception.
    public static final String MSG_NO_FREE_SLOTS = "No free slots";

    // These events are fired on the item's object and carry this slot's link reference for the
    // key. SlotWasConnected and SlotWasDisconnected are fired on this aspect as (slot reference,
    // key, item object).
    public static final InternalEventType1Args<ChildLinkReference> EVENTTYPE_ConnectedInSlot = new InternalEventType1Args<>();
    public static final InternalEventType1Args<ChildLinkReference> EVENTTYPE_DisconnectedFromSlot = new InternalEventType1Args<>();
    public static final ReadonlyEventType1Args<ChildLinkReference> EVENTTYPE_LocalConnectedInSlot = new ReadonlyEventType1Args<>();

    public static final InternalEventType3Args<UPAspectReference, Integer, UPObjectReference> EVENTTYPE_SlotWasConnected = new InternalEventType3Args<>();
    public static final InternalEventType3Args<UPAspectReference, Integer, UPObjectReference> EVENTTYPE_SlotWasDisconnected = new InternalEventType3Args<>();

    // Arguments are the slot aspect reference, the key (null on connect means pick a free slot,
    // null on disconnect means look the item up) and the item's object reference.
    public static final NetworkEventType3Args<UPAspectReference, Integer, UPObjectReference> EVENTTYPE_InputConnectToSlot = new NetworkEventType3Args<>(UPAspectReference.class, Integer.class, UPObjectReference.class);
    public static final NetworkEventType3Args<UPAspectReference, Integer, UPObjectReference> EVENTTYPE_InputDisconnectFromSlot = new NetworkEventType3Args<>(UPAspectReference.class, Integer.class, UPObjectReference.class);


    // Defaults to OPEN and is validated as not null. Its allowConnect and allowDisconnect flags
    // gate the input handlers and isCompatibleWithSlot.
    public final SimpleField<SlotLockState> FIELD_LockState = new SimpleField<>(this, SlotLockState.class, SlotLockState.OPEN, FieldValidators.notNull());


    // Both caches are rebuilt lazily from LINK_Items and cleared after every link or unlink.
    // Without that clearing, getItemList and getItemMap would return stale contents.
    private final ListCache<UPAspectReference<L>> CACHE_ItemRefs = new ListCache<>(this);
    private final Cache<Map<Integer, UPAspectReference<L>>> CACHE_ItemRefsMap = new Cache<>(this);

    protected final MapChildLink<Integer, SlotAspect<T, L>, UPPhysicalCoreAspect> LINK_Items = new MapChildLink<>(this, Integer.class, new MapLinkChangeAdapter<Integer, UPPhysicalCoreAspect>() {
        @Override
        public boolean approveLink(Integer key, LinkReference<UPPhysicalCoreAspect> targetLink) {
            // Passing false makes a missing item aspect reject the link instead of throwing.
            UPAspectReference<L> itemAspect = getAndVerifyItemAspect(targetLink.aspectReference, false);
            return (itemAspect != null && approveItem(key, itemAspect));
        }

        @Override
        public void postLink(Integer key, LinkReference<UPPhysicalCoreAspect> targetLink) {
            // The caches are cleared before onAfterLink runs, so event listeners that read
            // getItemList already see the new item.
            CACHE_ItemRefs.clear();
            CACHE_ItemRefsMap.clear();
            onAfterLink(key, targetLink.aspectReference);
        }

        @Override
        public void preUnlink(Integer key, LinkReference<UPPhysicalCoreAspect> targetLink) {
            // This runs before the unlink, while the key still maps to the item, so the item
            // receives DisconnectedFromSlot first.
            onBeforeUnLink(key, targetLink.aspectReference);
        }

        @Override
        public void postUnlink(Integer key, LinkReference<UPPhysicalCoreAspect> targetAspect) {
            CACHE_ItemRefs.clear();
            CACHE_ItemRefsMap.clear();
            onAfterUnlink(key, targetAspect.aspectReference);
        }
    });

    // Sprite change events of the two top-level types are redirected through LINK_Items. Any other
    // event type gets null, meaning no redirect.
    private final EventRedirect REDIR_SpriteUpdated = new SimpleEventRedirect(this, type -> {
        if (type == SpriteAspect.EVENTTYPE_TopLevelSpriteChanged || type == SpriteAspect.EVENTTYPE_TopLevelSpriteChangedOnClient)
            return LINK_Items;
        return null;
    });

    public final LinkMonitor<?> MONITOR_Items = LINK_Items.getMonitor();

    protected SlotAspect(Simulator simulator) {
        super(simulator);
    }

    // The checks run cheapest first. Example: with allowConnect true, allowDisconnect false and
    // key 2 already occupied, the result is false before the link is consulted. The last step asks
    // LINK_Items.canConnect inside a read-only context on the item's physical aspect.
    public boolean isCompatibleWithSlot(Integer key, UPObjectReference itemRef) {
        UPAspectReference<UPPhysicalCoreAspect> itemPhysicalRef = getAspect(itemRef, UPPhysicalCoreAspect.class);
        if (itemPhysicalRef == null) {
            return false;
        }
        
        SlotLockState lockState = getLockState();
        
        // If we cannot connect, this item cannot go into the slot...
        if (!lockState.allowConnect) {
            return false;
        }
        
        // If we cannot disconnect AND this slot is taken, we're most likely incompatible with this item
        if (!lockState.allowDisconnect && LINK_Items.getTargets().get(key) != null) {
            return false;
        }
        
        return inReturningReadOnlyContext(itemPhysicalRef, itemPhysical -> {
            return LINK_Items.canConnect(key, itemPhysical.LINK_Parent);
        });      
    }

    @Override
    protected void onConstruction() {
        // Replays onAfterLink for every target already in the link when the aspect is constructed,
        // so both the item events and the slot events fire for those items.
        for (Map.Entry<Integer, ParentLinkReference<UPPhysicalCoreAspect>> entry : LINK_Items.getTargets().entrySet())
            onAfterLink(entry.getKey(), entry.getValue().aspectReference);
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        subscribeStatic(EVENTTYPE_InputConnectToSlot, HANDLER_ConnectToSlot);
        subscribeStatic(EVENTTYPE_InputDisconnectFromSlot, HANDLER_DisconnectFromSlot);
    }

    @Override
    public void onActivation() {
        // Activation fires only the local ReadonlyEventType event for each current item, not the
        // internal connect events.
        for (Map.Entry<Integer, ParentLinkReference<UPPhysicalCoreAspect>> entry : LINK_Items.getTargets().entrySet())
            onAfterLocalLink(entry.getKey(), entry.getValue().aspectReference);
    }

    // Scans the cached map in link order and returns the first key whose item belongs to the given
    // object, or null. Items lacking the L aspect are absent from the map, so they are never
    // found.
    public Integer findKey(UPObjectReference objectRef) {
        for (Map.Entry<Integer, UPAspectReference<L>> entry : getItemMap().entrySet()) {
            if (entry.getValue() != null && entry.getValue().getObjectReference().equals(objectRef))
                return entry.getKey();
        }
        return null;
    }


    private final StaticEventHandler3Args<UPAspectReference, Integer, UPObjectReference> HANDLER_ConnectToSlot = new StaticEventHandler3Args<UPAspectReference, Integer, UPObjectReference>(this) {
        @Override
        public void call(UPAspectReference slotAspectRef, Integer inKey, UPObjectReference itemRef) {
            // Every slot aspect has this handler subscribed, so events addressed to another slot
            // are ignored here.
            if (!slotAspectRef.equals(getReference()))
                return;

            SlotLockState lockState = getLockState();
            if (!lockState.allowConnect)
                return;

            UPAspectReference<UPPhysicalCoreAspect> itemPhysicalRef = getAspect(itemRef, UPPhysicalCoreAspect.class);
            if (itemPhysicalRef == null)
                return;

            try {
                // Example: with getNumSlots() returning 4, an explicit key of 4 or -1 is dropped
                // silently. A null key takes the lowest free index and throws NoFreeSlotsException
                // when none exists.
                Integer key = inKey != null ? inKey : findFreeSlot();
                if (!isValidSlotKey(key))
                    return;

                inContext(itemPhysicalRef, itemPhysical -> {
                    ChildLinkReference<UPAspect> itemParentChildLinkRef = itemPhysical.LINK_Parent.getTarget();
                    // Check if it is not being connected to the same slot.
                    if (!LINK_Items.getReference(key).equals(itemParentChildLinkRef)) {
                        if (itemParentChildLinkRef != null) // Check if the item is currently connected to any other slot, then disconnect it.
                            itemPhysical.LINK_Parent.disconnect();

                        LINK_Items.connect(key, itemPhysical.LINK_Parent);
                    }
                });
            } catch (NoFreeSlotsException e) {
                System.out.println("b");
            }
        }
    };

    private final StaticEventHandler3Args<UPAspectReference, Integer, UPObjectReference> HANDLER_DisconnectFromSlot = new StaticEventHandler3Args<UPAspectReference, Integer, UPObjectReference>(this) {
        @Override
        public void call(UPAspectReference slotAspectRef, Integer inKey, UPObjectReference itemRef) {
            // Ignores disconnect requests addressed to a different slot aspect.
            if (!slotAspectRef.equals(getReference()))
                return;

            SlotLockState lockState = getLockState();
            if (!lockState.allowDisconnect)
                return;

            UPAspectReference<UPPhysicalCoreAspect> physicalRef = getAspect(itemRef, UPPhysicalCoreAspect.class);
            if (physicalRef == null)
                return;

            Integer key;
            if (inKey != null)
                key = inKey;
            else {
                key = findKey(itemRef);
                if (key == null)
                    return;
            }

            inContext(physicalRef, physical -> {
                // The item is detached only if its parent is really this slot at that key, so a
                // key naming another item's slot does nothing. DroppedInSpace is then fired on the
                // item.
                if (LINK_Items.getReference(key).equals(physical.LINK_Parent.getTarget())) {
                    LINK_Items.disconnect(key, physical.LINK_Parent);
                    fireEvent(itemRef, StackableBaseAspect.EVENTTYPE_DroppedInSpace);
                }
            });
        }
    };

    protected abstract boolean approveItem(Integer key, UPAspectReference<L> itemAspect);

    protected abstract Class<L> getItemClass();

    // getAspectForSuperclass also accepts subclasses of the item class. Every call in this class
    // passes false, so a missing aspect yields null rather than an exception.
    private UPAspectReference<L> getAndVerifyItemAspect(UPAspectReference<UPPhysicalCoreAspect> physical, boolean throwOnVerificationFailure) {
        Class<L> itemClass = getAndVerifyItemClass();
        UPAspectReference<L> itemAspect = getAspectForSuperclass(physical, itemClass);
        if (itemAspect == null) {
            if (throwOnVerificationFailure)
                throw new IllegalStateException("The item does not have aspect " + Strings.inQuotes(itemClass.getName()));
            return null;
        }
        return itemAspect;
    }

    // A subclass returning null makes every lookup that resolves the item class throw.
    private Class<L> getAndVerifyItemClass() {
        Class<L> itemClass = getItemClass();
        if (itemClass == null)
            throw new IllegalStateException("Item class must be returned from " + this.getClass().getSimpleName());
        return itemClass;
    }

    public SlotLockState getLockState() {
        return FIELD_LockState.get();
    }
    
    /**
    * May not be applicable if the lock state has neither an allowConnect or allowDisconnect type behavior 
    * Fix calling code to be more specific.
    *
    */
    @Deprecated
    public boolean isPlayerModifiable() {
        SlotLockState lockState = getLockState();
        return lockState != SlotLockState.INVISIBLE && lockState != SlotLockState.LOCKED;
    }
    
    // Order of events: the item gets ConnectedInSlot, then this aspect fires SlotWasConnected,
    // then the item gets LocalConnectedInSlot.
    protected void onAfterLink(Integer key, UPAspectReference<UPPhysicalCoreAspect> targetAspect) {
        fireEvent(targetAspect.getObjectReference(), EVENTTYPE_ConnectedInSlot, LINK_Items.getReference(key));
        fireEvent(EVENTTYPE_SlotWasConnected, getReference(), key, targetAspect.getObjectReference());
        onAfterLocalLink(key, targetAspect);
    }

    // Only the slot-level event fires here, because the item-level DisconnectedFromSlot was
    // already sent in onBeforeUnLink.
    protected void onAfterUnlink(Integer key, UPAspectReference<UPPhysicalCoreAspect> targetAspect) {
        fireEvent(EVENTTYPE_SlotWasDisconnected, getReference(), key, targetAspect.getObjectReference());
    }

    private void onBeforeUnLink(Integer key, UPAspectReference<UPPhysicalCoreAspect> targetAspect) {
        fireEvent(targetAspect.getObjectReference(), EVENTTYPE_DisconnectedFromSlot, LINK_Items.getReference(key));
    }

    private void onAfterLocalLink(Integer key, UPAspectReference<UPPhysicalCoreAspect> targetAspect) {
        fireEvent(targetAspect.getObjectReference(), EVENTTYPE_LocalConnectedInSlot, LINK_Items.getReference(key));
    }

    // Built in link target order. Destroyed targets are skipped, and targets without the item
    // aspect are skipped with a warning. getItemCount and isEmpty count this list.
    public List<UPAspectReference<L>> getItemList() {
        return CACHE_ItemRefs.get(items -> {
            items.clear();
            for (LinkReference<UPPhysicalCoreAspect> itemLink : LINK_Items.getTargets().values()) {
                if (isDestroyed(itemLink.aspectReference))
                    continue;

                UPAspectReference<L> aspectRef = getAndVerifyItemAspect(itemLink.aspectReference, false);
                if (aspectRef != null) {
                    items.add(aspectRef);
                } else {
                    logger().warn("Unable to find aspect " + getAndVerifyItemClass().getCanonicalName() + " on object " + itemLink.aspectReference.getObjectReference() + " in " + this);
                    continue;
                }
            }
        });
    }

    // Insertion order follows the link targets. Unlike getItemList, this map skips only targets
    // lacking the item aspect, not destroyed ones.
    public Map<Integer, UPAspectReference<L>> getItemMap() {
        return CACHE_ItemRefsMap.get(() -> {
            Map<Integer, UPAspectReference<L>> items = new LinkedHashMap<>(LINK_Items.size());
            for (Map.Entry<Integer, ParentLinkReference<UPPhysicalCoreAspect>> entry : LINK_Items.getTargets().entrySet()) {
                UPAspectReference<L> aspectRef = getAndVerifyItemAspect(entry.getValue().aspectReference, false);
                if (aspectRef != null) {
                    items.put(entry.getKey(), aspectRef);
                } else {
                    logger().warn("Unable to find aspect " + getAndVerifyItemClass().getCanonicalName() + " on object " + entry.getValue().aspectReference.getObjectReference() + " in " + this);
                    continue;
                }
            }
            return items;
        });
    }

    public UPAspectReference<L> getItem(Integer slotIndex) {
        return getItemMap().get(slotIndex);
    }

    // Searches keys 0 up to getNumSlots() exclusive, or the first 100 keys when that returns null.
    // Example: 3 slots with keys {0, 2} used returns 1. With 0 slots, or an item count at or above
    // the limit, it returns null without scanning.
    protected Integer findFreeSlotOrNull() {
        Map<Integer, UPAspectReference<L>> itemMap = getItemMap();
        int slotsToCheck;

        Integer numSlots = getNumSlots();
        if (numSlots != null)
            slotsToCheck = numSlots;
        else
            slotsToCheck = 100;

        if (slotsToCheck == 0)
            return null;
        if (getItemCount() >= slotsToCheck)
            return null; // Already full

        for (int i=0; i<slotsToCheck; i++) {
            if (itemMap.containsKey(i))
                continue;
            return i;
        }

        return null;
    }

    // Rejects null and negative keys. When getNumSlots() is null, any key of 0 or more is valid.
    private boolean isValidSlotKey(Integer key) {
        if (key == null || key < 0)
            return false;
        Integer numSlots = getNumSlots();
        return numSlots == null || key < numSlots;
    }

    // This is the throwing form of findFreeSlotOrNull, used by the connect handler when no key is
    // given.
    protected Integer findFreeSlot() throws NoFreeSlotsException {
        Integer slot = findFreeSlotOrNull();
        if (slot == null)
            throw new NoFreeSlotsException(MSG_NO_FREE_SLOTS);
        return slot;
    }

    public int getItemCount() {
        return getItemList().size();
    }

    public boolean isEmpty() {
        return getItemList().isEmpty();
    }

    public abstract Integer getNumSlots();

    // Version 3 is the threshold migrate checks when converting the older player-modifiable
    // property.
    @Override
    public int getVersion() {
        return 3;
    }

    @Override
    public void migrate(int startVersion, GameObject<String> gameObject, GameAspect<String> gameAspect) {
        super.migrate(startVersion, gameObject, gameAspect);

        // Older data whose property is true, or is absent, keeps whatever lock state it already
        // has.
        if (startVersion < 3) {
            // If player modifiable is already false, we need to change the lock state to INVISIBLE
            Object playerModifiableValue = gameAspect.getProperty("FIELD_PlayerModifiable");
            if (Boolean.FALSE.equals(playerModifiableValue)) {
                FIELD_LockState.set(SlotLockState.INVISIBLE);
            }
        }
        
    }


}
