/*
 * Connects the client-side tutorial system to networked state held on a character object. Client
 * hooks for tutorial object requests, nearby-object requests and controlled-object checks fire
 * network events, but only when this aspect's object is the local character. Static handlers for
 * those events write the package-visible list, map and simple fields. A handler on the 50-tick
 * system event rotates the request lists. A nearby-object request also subscribes a dynamic
 * handler to the same tick event, which rebuilds the nearby list and distance map until the
 * request is cleared.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.common.shared.types.UPList;
import com.elvovel.common.shared.types.UPListImpl;
import com.elvovel.common.shared.types.UPMapImpl;
import com.elvovel.gamecomponents.client.tutorial.TutorialController;
import com.elvovel.gamecomponents.client.tutorial.Tutorials;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.Cache;
import com.elvovel.networking.framework.types.Context;
import com.elvovel.networking.framework.types.DynamicEventHandler0Args;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.ListField;
import com.elvovel.networking.framework.types.MapField;
import com.elvovel.networking.framework.types.NetworkEventTrigger0Args;
import com.elvovel.networking.framework.types.NetworkEventTrigger1Args;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.ReadonlyEventType2Args;
import com.elvovel.networking.framework.types.SimpleDynamicEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.SingleTickCache;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.SystemEventType;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.services.Selectable;
import com.elvovel.voidspace.shared.services.SelectableObject;
import com.elvovel.voidspace.shared.services.SelectionService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TutorialAwareAspect extends UPAspect<TutorialAwareAspect> {
    /**
     * Holds requested tutorial object IDs without duplicates. The most recently requested ID sits
     * at the end, and onPollTutorialRequests rotates the list once per 50 ticks.
     */
    final ListField<String> FIELD_TutorialObjectRequests = new ListField<>(this, String.class);
    /**
     * Latest distance request map, or null when there is none; whether it is set decides if
     * onCheckNearbyObjects stays subscribed.
     */
    final SimpleField<WorldObjectByDistanceRequestMap> FIELD_NearbyObjectRequests = new SimpleField<>(this, WorldObjectByDistanceRequestMap.class);
    /**
     * Inventories changed since the list was last consumed; each reference appears at most once.
     */
    final ListField<UPObjectReference> FIELD_ChangedInventoryObjectRef = new ListField<>(this, UPObjectReference.class);
    final SimpleField<UPObjectReference> FIELD_ControlledObjectRef = new SimpleField<>(this, UPObjectReference.class);
    final ListField<String> FIELD_NearbyObjects = new ListField<>(this, String.class);
    /**
     * Requested distance for each ID in FIELD_NearbyObjects, keyed by the same IDs.
     */
    final MapField<String, Integer> FIELD_NearbyObjectDistances = new MapField<>(this, String.class, Integer.class);
    /**
     * Last world ID asked for by a controlled-object check; onLocalControlObjectChange sends it
     * again when control moves.
     */
    final SimpleField<String> FIELD_ControlledObjectCheck = new SimpleField<>(this, String.class);

    private final AspectRequirement<CharacterAspect> REQ_Character = new AspectRequirement<>(this, CharacterAspect.class);

    public static final NetworkEventType1Args<WorldObjectRequestList> EVENTTYPE_TutorialObjectRequest = new NetworkEventType1Args<>(WorldObjectRequestList.class);
    private final StaticEventHandler1Args<WorldObjectRequestList> HANDLER_GenerateRequest = new SimpleStaticEventHandler1Args<>(this, this::onRequest);

    /**
     * The event argument is ignored; the handler reads the controlled target from this object's
     * ControllerAspect instead.
     */
    private final StaticEventHandler1Args<UPAspectReference> HANDLER_ControllerChanged = new SimpleStaticEventHandler1Args<>(this, arg1 -> onControllerChangedEvent());

    public static final NetworkEventType1Args<UPObjectReference> EVENTTYPE_InventoryChanged = new NetworkEventType1Args<>(UPObjectReference.class);
    private final StaticEventHandler1Args<UPObjectReference> HANDLER_InventoryChanged = new SimpleStaticEventHandler1Args<>(this, this::onInventoryChangedEvent);

    public static final ReadonlyEventType2Args<String, H5ESprite> EVENTTYPE_RegisterWorldObject = new ReadonlyEventType2Args<>();

    public static final NetworkEventType0Args EVENTTYPE_ComponentConsumedInventoryList = new NetworkEventType0Args();
    private final StaticEventHandler0Args HANDLER_ComponentConsumedInventoryList = new SimpleStaticEventHandler0Args(this, this::onConsumedInventoryList);

    public static final NetworkEventType1Args<WorldObjectByDistanceRequestMap> EVENTTYPE_UpdateNearbyObjectRequests = new NetworkEventType1Args<>(WorldObjectByDistanceRequestMap.class);
    private final StaticEventHandler1Args<WorldObjectByDistanceRequestMap> HANDLER_UpdateNearbyObjectRequests = new SimpleStaticEventHandler1Args<>(this, this::updateNearbyObjectRequests);
    private final DynamicEventHandler0Args HANDLER_CheckNearbyObjects = new SimpleDynamicEventHandler0Args(this, this::onCheckNearbyObjects);

    public static final NetworkEventType1Args<String> EVENTTYPE_CheckControlledObject = new NetworkEventType1Args<>(String.class);
    private final StaticEventHandler1Args<String> HANDLER_CheckControlledObjects = new SimpleStaticEventHandler1Args<>(this, this::onCheckControlledObject);
    private final StaticEventHandler0Args HANDLER_PollTutorialRequests = new SimpleStaticEventHandler0Args(this, this::onPollTutorialRequests);

    /**
     * Set by a consume event so the next inventory change clears the list first, rather than
     * clearing it at once.
     */
    private final Cache<Boolean> CACHE_ClearInventoryList = new Cache<>(this);
    /**
     * When not set, onCheckNearbyObjects builds a fresh list and map that replace the stored ones;
     * when set, it merges into the stored ones.
     */
    private final SingleTickCache<Boolean> CACHE_NearbyListRequestFresh = new SingleTickCache<>(this);

    private final GraphicComponentDefinition<TutorialAwareGraphicComponent> GRAPHIC_Relay = new GraphicComponentDefinition<>(this, TutorialAwareGraphicComponent.class);


    public TutorialAwareAspect(Simulator simulator) {
        super(simulator);
    }

    /**
     * Runs wherever the network event is handled; it only records the ID for later reuse.
     */
    private void onCheckControlledObject(String worldID) {
        FIELD_ControlledObjectCheck.set(worldID);
    }

    /**
     * A null or empty map clears the request and stops the periodic check. Any other map replaces
     * the stored request and subscribes the check, so the latest update always wins.
     */
    private void updateNearbyObjectRequests(WorldObjectByDistanceRequestMap requestMap) {
        if (requestMap == null || requestMap.objectList.isEmpty()) {
            unsubscribe(getNearbyCheckEventType(), HANDLER_CheckNearbyObjects);
            FIELD_NearbyObjectRequests.set(null);
        } else {
            FIELD_NearbyObjectRequests.set(requestMap);
            subscribe(getNearbyCheckEventType(), HANDLER_CheckNearbyObjects);
        }
    }


    /**
     * Both subscribe and unsubscribe use this one method, so they always name the same event type.
     */
    private SystemEventType getNearbyCheckEventType() {
        return EVENTTYPE_SystemEvery50Ticks;
    }

    /**
     * If the request was cleared, the handler unsubscribes itself. Each requested ID is removed
     * and re-added, moving it to the end without duplicates; for example [a,c,b] with request b
     * gives [a,c,b], and with a gives [c,b,a]. The order among new IDs follows HashMap iteration
     * and is unspecified.
     */
    private void onCheckNearbyObjects() {
        WorldObjectByDistanceRequestMap requestMap = FIELD_NearbyObjectRequests.get();
        if (requestMap == null || requestMap.objectList.isEmpty()) {
            unsubscribe(getNearbyCheckEventType(), HANDLER_CheckNearbyObjects);
            return;
        }
        UPList<String> request;
        Map<String, Integer> distances;
        if (CACHE_NearbyListRequestFresh.isSet()) {
            request = FIELD_NearbyObjects.get();
            distances = FIELD_NearbyObjectDistances.get();
        } else {
            request = new UPListImpl<>(String.class);
            distances = new UPMapImpl<>(String.class, Integer.class);
            CACHE_NearbyListRequestFresh.set(true);
        }
        for (Map.Entry<String, Integer> pair : requestMap.objectList.entrySet()) {
            request.remove(pair.getKey());
            request.add(pair.getKey());
            distances.put(pair.getKey(), pair.getValue());
        }
        FIELD_NearbyObjectDistances.set(distances);
        FIELD_NearbyObjects.set(request);
    }

    /**
     * Only flags the list; existing entries stay readable until the next inventory change arrives.
     */
    private void onConsumedInventoryList() {
        CACHE_ClearInventoryList.set(true);
    }

    /**
     * Example: the list is [X] and the flag is true; a change to Y clears the list, resets the
     * flag, and stores [Y]. A second change to Y leaves [Y] unchanged.
     */
    private void onInventoryChangedEvent(UPObjectReference inventoryObjectRef) {
        UPList<UPObjectReference> affectedInventories = FIELD_ChangedInventoryObjectRef.get();
        if (CACHE_ClearInventoryList.get() == Boolean.TRUE) {
            affectedInventories.clear();
            CACHE_ClearInventoryList.set(false);
        }
        if (!affectedInventories.contains(inventoryObjectRef)) {
            affectedInventories.add(inventoryObjectRef);
        }
        FIELD_ChangedInventoryObjectRef.set(affectedInventories);
    }

    /**
     * Ignores null selections, selections that are not simulating, and selections that are not
     * SelectableObject. It then reads the name through the selection's object: it reuses the
     * current context if one is active, otherwise it executes in source at the current tick. The
     * result fires the "select:" tutorial trigger.
     */
    private void selectionChanged(Selectable selectable) {
        if (selectable == null) return;
        if (!selectable.isSimulating()) return;
        if (!(selectable instanceof SelectableObject))
            return;
        UPObjectReference selection = ((SelectableObject) selectable).getObjectReference();
        //Tutorial Trigger
        ReturningCallable1Args<String, UPObject> retriever = object -> object.getCoreAspect().getNameOrNichname();
        String objectName;
        if (getSimulator().getContext().isInContext()) {
            objectName = inReturningReadOnlyContext(selection, retriever);
        } else {
            objectName = getSimulator().getContext().executeInSource(selection, selection, getSimulator().getCurrentTick(), true, retriever);
        }
        Tutorials.trigger("select:" + objectName);
    }

    /**
     * Stores whatever target ControllerAspect's controllable link currently points to, which may
     * differ from the controller that was added.
     */
    private void onControllerChangedEvent() {
        FIELD_ControlledObjectRef.set(getAspectDirect(ControllerAspect.class).LINK_Controllable.getTargetObjectRef());
    }

    /**
     * Re-adding each ID after removing it keeps IDs unique and moves repeated requests to the end;
     * for example [a,b] with request [a] becomes [b,a].
     */
    private void onRequest(WorldObjectRequestList objectIdList) {
        UPList<String> objectIDs = FIELD_TutorialObjectRequests.get();
        for (String id : objectIdList.objectList) {
            objectIDs.remove(id);
            objectIDs.add(id);
        }
        FIELD_TutorialObjectRequests.set(objectIDs);
    }

    /**
     * Polling uses UPPhysicalCoreAspect's 50-tick event as a static subscription, so it runs even
     * while no nearby request is active.
     */
    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        subscribeStatic(EVENTTYPE_TutorialObjectRequest, HANDLER_GenerateRequest);
        subscribeStatic(ControllableAspect.EVENTTYPE_ControllerAdded, HANDLER_ControllerChanged);
        subscribeStatic(EVENTTYPE_InventoryChanged, HANDLER_InventoryChanged);
        subscribeStatic(EVENTTYPE_ComponentConsumedInventoryList, HANDLER_ComponentConsumedInventoryList);
        subscribeStatic(EVENTTYPE_UpdateNearbyObjectRequests, HANDLER_UpdateNearbyObjectRequests);
        subscribeStatic(EVENTTYPE_CheckControlledObject, HANDLER_CheckControlledObjects);
        subscribeStatic(UPPhysicalCoreAspect.EVENTTYPE_SystemEvery50Ticks, HANDLER_PollTutorialRequests);
    }

    @Override
    protected void onActivationClient() {
        Hooks.subscribe(
                TutorialController.HOOK_RequestTutorialObject,
                (Callable1Args<List<String>>) this::onRequestTutorialObject);
        Hooks.subscribe(SelectionService.HOOK_SelectionChanged, (Callable1Args<Selectable>) this::selectionChanged);
        Hooks.subscribe(
                TutorialController.HOOK_RequestNearbyObject,
                (Callable1Args<Map<String, Integer>>) this::checkNearbyObjects
                       );
        Hooks.subscribe(
                TutorialController.HOOK_RequestControlledObject,
                (Callable1Args<String>) this::checkControlledObject
                       );

        Hooks.subscribe(getSimulator().HOOK_LocalControlObjectChanged, (Callable1Args<UPObjectReference>) this::onLocalControlObjectChange);
    }


    /**
     * Acts only for a valid local character and a non-null new target. It reads the stored check
     * ID in this object's context, reusing an active context or else executing in source, and
     * resends it if one was recorded.
     */
    private void onLocalControlObjectChange(UPObjectReference ref) {
        if (!isValid() || !getObjectReference().equals(getSimulator().getLocalCharacter())) return;
        if (ref != null) {
            Context context = getSimulator().getContext();
            String worldId = null;
            if (context.isInContext()) {
                worldId = inReturningReadOnlyContext(getReference(), self -> FIELD_ControlledObjectCheck.get());
            } else {
                worldId = context.executeInSource(getObject(), getObject(), getSimulator().getCurrentTick(), true, FIELD_ControlledObjectCheck::get);
            }
            if (worldId != null) {
                checkControlledObject(worldId);
            }
        }
    }

    /**
     * Moves the front entry of each list to the back; for example [a,b,c] becomes [b,c,a]. An
     * empty list is left untouched, and each list rotates at most once per call.
     */
    private void onPollTutorialRequests() {
        UPList<String> objectIDs = FIELD_TutorialObjectRequests.get();
        if (objectIDs.size() != 0) {
            String front = objectIDs.remove(0);
            objectIDs.add(front);
            FIELD_TutorialObjectRequests.set(objectIDs);
        }
        UPList<String> request = FIELD_NearbyObjects.get();
        if (request.size() != 0) {
            String front = request.remove(0);
            request.add(front);
            FIELD_NearbyObjects.set(request);
        }
    }

    /**
     * Sends the world ID through the network to this object's own EVENTTYPE_CheckControlledObject
     * handler, which stores it.
     */
    private void checkControlledObject(String worldID) {
        if (isLocalCharacter()) {
            new NetworkEventTrigger1Args<>(getSimulator(), getObjectReference(), EVENTTYPE_CheckControlledObject).fireEvent(worldID);
        }
    }

    /**
     * Copies the hook's map into a payload object before firing; an empty map makes the receiving
     * handler clear the request.
     */
    private void checkNearbyObjects(Map<String, Integer> idsByDistance) {
        if (isLocalCharacter()) {
            WorldObjectByDistanceRequestMap requestMap = new WorldObjectByDistanceRequestMap();
            requestMap.objectList.putAll(idsByDistance);
            new NetworkEventTrigger1Args<>(getSimulator(), getObjectReference(), EVENTTYPE_UpdateNearbyObjectRequests).fireEvent(requestMap);
        }
    }

    /**
     * Called from elsewhere in this package; the resulting event sets the flag that clears the
     * inventory list on the next change.
     */
    void consumeInventoryList() {
        if (isLocalCharacter()) {
            new NetworkEventTrigger0Args(getSimulator(), getObjectReference(), EVENTTYPE_ComponentConsumedInventoryList).fireEvent();
        }
    }

    /**
     * Wraps the IDs in a payload for EVENTTYPE_TutorialObjectRequest; onRequest then merges them
     * into FIELD_TutorialObjectRequests.
     */
    private void onRequestTutorialObject(List<String> objectIDs) {
        if (isLocalCharacter()) {
            WorldObjectRequestList requestList = new WorldObjectRequestList();
            requestList.objectList.addAll(objectIDs);
            new NetworkEventTrigger1Args<>(getSimulator(), getObjectReference(), EVENTTYPE_TutorialObjectRequest).fireEvent(requestList);
        }
    }

    /**
     * The object must be valid and must also be the simulator's local character.
     */
    private boolean isLocalCharacter() {
        return isValid() && getObjectReference().equals(getSimulator().getLocalCharacter());
    }

    /**
     * Payload for EVENTTYPE_UpdateNearbyObjectRequests, mapping object IDs to requested distances.
     */
    public static class WorldObjectByDistanceRequestMap {
        public Map<String, Integer> objectList = new HashMap<>();
    }

    /**
     * Payload for EVENTTYPE_TutorialObjectRequest; duplicates in the list are collapsed by
     * onRequest.
     */
    public static class WorldObjectRequestList {
        public List<String> objectList = new ArrayList<>();
    }
}
