/*
 * Client-side graphic component that answers tutorial requests published through fields of a
 * TutorialAwareAspect. When one of the subscribed fields changes, its handler reads that field and
 * inspects the controlled, nearby or inventory objects in read-only contexts. It then reports what
 * it finds to Tutorials, either as trigger strings or by registering an object's sprite under a
 * request ID. Object requests that cannot be answered yet stay in the request list, so a later
 * change to that field retries them. Nearby and named-object lookups both use collider radius
 * searches centred on this object's location.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.types.UPList;
import com.elvovel.common.shared.util.Ref;
import com.elvovel.gamecomponents.client.tutorial.Tutorials;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.networking.framework.Permissions;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.aspects.SpriteGraphicComponent;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspectGraphicComponent;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TutorialAwareGraphicComponent extends UPAspectGraphicComponent<TutorialAwareAspect> {

    /**
     * Collider service bound to this component; both radius searches below go through it.
     */
    private final ServiceProvider<ColliderTypeService> SERVICE_Collider = ServiceProvider.forGraphicComponent(this, ColliderTypeService.class);

    @Override
    protected void initialize(TutorialAwareAspect aspect) {
        subscribe(aspect.FIELD_TutorialObjectRequests.getMonitor(), this::onTutorialObjectRequests);
        subscribe(aspect.FIELD_ChangedInventoryObjectRef.getMonitor(), this::onInventoryChanged);
        subscribe(aspect.FIELD_ControlledObjectRef.getMonitor(), this::onControlledObjectChanged);
        subscribe(aspect.FIELD_NearbyObjects.getMonitor(), this::onNearbyObjectsRequest);
        subscribe(aspect.FIELD_ControlledObjectCheck.getMonitor(), this::onControlledObjectCheck);
    }

    private void onControlledObjectCheck() {
        String worldID = aspect().FIELD_ControlledObjectCheck.get();

        final String controlledObject;
        // "Space Suit" is matched by aspect, not by name: any controlled object carrying
        // SpaceSuitAspect counts. Every other ID is compared case-sensitively with the controlled
        // object's name.
        if (worldID.equals("Space Suit")) {
            if (inReturningReadOnlyContext(simulator().getLocalControlledObject(), controlled -> controlled.hasAspect(SpaceSuitAspect.class))) {
                Tutorials.triggerControlledObject(worldID);
            }
        } else {
            controlledObject = inReturningReadOnlyContext(simulator().getLocalControlledObject(), controlled -> controlled.getCoreAspect().getNameOrNichname());
            if (controlledObject.equals(worldID)) {
                Tutorials.triggerControlledObject(worldID);
            }
        }
    }

    private void onNearbyObjectsRequest() {
        UPList<String> nearbyRequests = aspect().FIELD_NearbyObjects.get();
        Map<String, Integer> distances = aspect().FIELD_NearbyObjectDistances.get();

        // The search radius is the largest requested distance, so one collider pass covers every
        // request. For example, {A:100, B:300} searches 300 units, and an empty map searches
        // radius 0.
        int largestDistance = 0;
        for (Integer distance : distances.values()) {
            if (distance > largestDistance) {
                largestDistance = distance;
            }
        }

        UPVector location = getCoreAspect().getLocation();
        Map<String, Float> nearbyObjects = new HashMap<>();
        SERVICE_Collider.get().iterateObjectsInRadius(location, largestDistance, (short) 32767, (short) 32767, (UPObjectReference nearbyRef) -> {
            inReadOnlyContext(nearbyRef, (nearby) -> {

                UPPhysicalCoreAspect nearbyCore = nearby.getCoreAspect();
                String objectName = nearbyCore.getNameOrNichname();
                //Filter out stuff that isn't being requested
                if (!nearbyRequests.contains(objectName)) {
                    return;
                }

                // Several objects can share a name, so only the closest instance per name is kept.
                Float oldDistance = nearbyObjects.get(objectName);

                float distance = location.distance(nearbyCore.getLocation());

                if (oldDistance == null || distance < oldDistance) {
                    nearbyObjects.put(objectName, distance);
                }
            });
        });

        for (Map.Entry<String, Float> entry : nearbyObjects.entrySet()) {
            String objectName = entry.getKey();
            float objectDistance = entry.getValue();

            // A name without a distance entry gets Integer.MIN_VALUE, so the test below fails and
            // it never triggers. For example, requested A:300 with the nearest A at 250.0 triggers
            // "A:300", but at 320.0 nothing fires.
            Integer requestedDistance = distances.get(objectName);
            if (requestedDistance == null) {
                requestedDistance = Integer.MIN_VALUE;
            }

            if (objectDistance <= requestedDistance) {
                Tutorials.triggerNearbyObject(objectName + ":" + requestedDistance);
            }
        }
    }

    private void onControlledObjectChanged() {
        // The player registration is dropped and rebuilt so it points at the newly controlled
        // object's sprite. The result of the rebuild is ignored, so if that sprite does not exist
        // yet, nothing stays registered under "world:player".
        Tutorials.removeObject("world:player");
        onTutorialObjectRequest("world:player");
        // Fires "controlling:<name>", or "controlling:Space Suit" for suit objects, matching the
        // special ID checked in onControlledObjectCheck.
        Tutorials.trigger("controlling:" + inReturningReadOnlyContext(aspect().getObject().getAspect(ControllerAspect.class).LINK_Controllable.getTargetObjectRef(), controlled -> {
            if (controlled.hasAspect(SpaceSuitAspect.class)) {
                return "Space Suit";
            } else {
                return controlled.getCoreAspect().getNameOrNichname();
            }
        }));
    }

    private void onInventoryChanged() {
        // Without inventory access the method returns before consumeInventoryList, so the changed
        // list is left as it is.
        if (!hasAccess(aspect().getObjectReference(), Permissions.ACCESS_INVENTORY))
            return;
        UPList<UPObjectReference> inventoryObjectRefs = aspect().FIELD_ChangedInventoryObjectRef.get();
        for (UPObjectReference inventoryObjectRef : inventoryObjectRefs) {
            // Changed objects are skipped when they are not simulating here or when access to
            // their inventory is missing.
            if (!isSimulating(inventoryObjectRef)) {
                continue;
            }
            if (!hasAccess(inventoryObjectRef, Permissions.ACCESS_INVENTORY)) {
                continue;
            }

            inReadOnlyContext(inventoryObjectRef, inventoryObject -> {
                String objectName;
                final String suit = "suit";
                // The prefix names the owner. An object that has a parent is named after that
                // parent, or "suit" if the parent is a space suit. For example, item Wrench inside
                // such an object triggers "suit:inventory:item:Wrench".
                if (inventoryObject.getParentReference() != null) {
                    objectName = hasAspect(inventoryObject.getParentReference(), SpaceSuitAspect.class) ? suit : inReturningReadOnlyContext(inventoryObject.getParentReference(), parent -> parent.getCoreAspect().getNameOrNichname());
                } else {
                    objectName = inventoryObject.hasAspect(SpaceSuitAspect.class) ? suit : inventoryObject.getCoreAspect().getNameOrNichname();
                }

                // Objects without an InventoryStorageAspect, or a subclass of it, add no triggers.
                final InventoryStorageAspect storage = inventoryObject.getFirstAspectForSuperclass(InventoryStorageAspect.class);
                if (storage == null) {
                    return;
                }

                for (UPAspectReference<UPPhysicalCoreAspect> itemRef : storage.getItemList()) {
                    // let's filter out items that aren't simulating right now
                    if (!isSimulating(itemRef.getObjectReference())) {
                        continue;
                    }

                    Tutorials.trigger(objectName + ":inventory:item:" + inReturningReadOnlyContext(itemRef.getObjectReference(), (UPObject item) -> item.getCoreAspect().getNameOrNichname()));
                }
            });

        }
        // Runs once, after every changed reference has been handled.
        aspect().consumeInventoryList();
    }

    private void onTutorialObjectRequests() {
        UPList<String> objectRequests = aspect().FIELD_TutorialObjectRequests.get();
        // An explicit Iterator lets answered requests be removed while looping; unanswered ones
        // remain for the next change of the field.
        for (Iterator<String> iterator = objectRequests.iterator(); iterator.hasNext(); ) {
            String objectRequest = iterator.next();
            boolean answered = onTutorialObjectRequest(objectRequest);
            if (answered) {
                iterator.remove();
            }

        }
    }

    /**
     * Returns true only when a sprite was registered under objectID. Any ID containing ":player"
     * resolves to the controlled object instead of a name search.
     */
    private boolean onTutorialObjectRequest(String objectID) {
        if (objectID.contains(":player")) {
            H5ESprite sprite = inReturningReadOnlyContext(aspect().getObject().getAspect(ControllerAspect.class).LINK_Controllable.getTargetObjectRef(), TutorialAwareGraphicComponent::spriteOf);

            if (sprite == null) {
                return false;
            }

            Tutorials.registerObject(objectID, sprite).setUserObject(objectID);
            return true;
        }


        // The name is the text after the first colon, so "world:Beacon" gives "Beacon"; with no
        // colon, indexOf returns -1 and the whole ID is used.
        String entityName = objectID.substring(objectID.indexOf(':') + 1);

        UPVector location = getCoreAspect().getLocation();
        // receiver holds the best distance so far and foundObject the nearest case-insensitive
        // name match within the fixed 4800-unit radius.
        Ref<Float> receiver = new Ref<>(Float.MAX_VALUE);
        Ref<UPObjectReference> foundObject = new Ref<>();
        SERVICE_Collider.get().iterateObjectsInRadius(location, 4800.0F, (short) 32767, (short) 32767, (UPObjectReference nearbyRef) -> {
            // try-with-resources closes each read-only context before the next object is visited.
            try (UPObject nearby = enterReadOnlyContext(nearbyRef)) {
                UPPhysicalCoreAspect core = nearby.getCoreAspect();
                UPVector nearbyLocation = core.getLocation();
                String name = core.getNameOrNichname();
                if (entityName.equalsIgnoreCase(name)) {
                    float distance = nearbyLocation.distance(location);
                    if (distance < receiver.get()) {
                        foundObject.set(nearbyRef);
                        receiver.set(distance);
                    }
                }
            }
        });

        if (foundObject.isSet()) {
            H5ESprite sprite = inReturningReadOnlyContext(foundObject.get(), TutorialAwareGraphicComponent::spriteOf);

            // A match without a sprite yet returns false, so the request stays pending and is
            // retried later.
            if (sprite == null) {
                return false;
            }

            Tutorials.registerObject(objectID, sprite).setUserObject(objectID);
            return true;
        }


        return false;
    }

    /**
     * The object's sprite, or null while it has no sprite aspect or its sprite component does
     * not exist yet.
     */
    private static H5ESprite spriteOf(UPObject object) {
        SpriteAspect spriteAspect = object.getAspect(SpriteAspect.class);
        if (spriteAspect == null) {
            return null;
        }
        SpriteGraphicComponent component = TypeAccessHelper.getComponent(spriteAspect.GRAPHIC_Sprite);
        if (component == null) {
            return null;
        }

        return component.getSprite();
    }

}
