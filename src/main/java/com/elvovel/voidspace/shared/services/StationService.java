/*
 * Works out which objects make up a station and who is aboard it. Starting from one part, it walks
 * the attachment graph, registers every reachable object as a cabin, and records passengers from
 * cabin suit links and from characters controlling controllable objects. All results live in
 * shared maps and lists that clear() empties before each rebuild, so isSuitInside, isStationPart
 * and update each recompute from scratch and overwrite what earlier calls found. Objects are only
 * read inside read-only context callbacks.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.networking.framework.aspects.AttachmentBaseAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.EventTriggerService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.ParentLinkReference;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.FluidStorageAspect;
import com.elvovel.voidspace.shared.aspects.PassengerCabinAspect;
import com.elvovel.vsdata.shared.PassengerData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class StationService extends VoidspaceService implements ClearableService {

    /**
     * Stays true only if every cabin folded in reports locked: rebuilds set it to true and then
     * AND in each cabin's flag, so one locked and one unlocked cabin give false.
     */
    protected boolean isLocked;

    /**
     * Not assigned within this class; update does nothing while it is null.
     */
    protected UPObjectReference selectedStationPart;

    protected final Map<PassengerData, UPObjectReference> passengersMap = new HashMap<>();
    /**
     * Keyed by cabin reference; a key must exist before addPassenger is called for that cabin,
     * because addPassenger appends to the list without checking for it.
     */
    protected final Map<UPObjectReference, List<UPObjectReference>> passengersInCabin = new HashMap<>();
    protected final List<UPObjectReference> attachments = new ArrayList<>();
    /**
     * Holds every attachment from the last rebuild, whether or not it has a cabin aspect.
     */
    protected final List<UPObjectReference> cabinsList = new ArrayList<>();
    protected final List<UPAspectReference<FluidStorageAspect>> fluidTanks = new ArrayList<>();

    final ServiceProvider<EventTriggerService> SERVICE_EventTrigger = ServiceProvider.forService(this, EventTriggerService.class);

    public StationService(VoidspaceSimulator simulator) {
        super(simulator);
    }

    /**
     * Creates the passenger list only when it is absent, so registering the same cabin again keeps
     * the passengers it already has. The controlling character is recorded before the cabin aspect
     * check, so objects without a cabin aspect can still gain a passenger.
     */
    protected void registerCabin(UPObject cabin) {
        if (!passengersInCabin.containsKey(cabin.getReference())) {
            passengersInCabin.put(cabin.getReference(), new ArrayList<>());
        }
        ControllableAspect controllableAspect = cabin.getAspect(ControllableAspect.class);
        registerControllable(controllableAspect);
        PassengerCabinAspect cabinAspect = cabin.getAspect(PassengerCabinAspect.class);
        if (cabinAspect == null) return;
        // With &=, a single unlocked cabin leaves isLocked false for the rest of the rebuild.
        isLocked &= cabinAspect.isLocked();
        Map<Integer, ParentLinkReference<UPPhysicalCoreAspect>> links = cabinAspect.getSuitLinks();
        // Each suit link adds the linked core aspect as a passenger, stored under the link's
        // object reference and filed under this cabin.
        for (Integer key : links.keySet()) {
            inReadOnlyContext(links.get(key).aspectReference, coreAspect -> {
                addPassenger(coreAspect, links.get(key).getObjectReference(), cabinAspect.getObjectReference());
            });
        }
    }

    protected void registerControllable(ControllableAspect controllableAspect) {
        if (controllableAspect != null) {
            getControllingCharacter(controllableAspect);
        }
    }

    /**
     * Follows the controller link to the controller object, then to that object's parent. The
     * parent is recorded as the passenger of the controllable object, and nothing is added if the
     * link target or its aspect reference is null.
     */
    protected void getControllingCharacter(ControllableAspect controllableAspect) {
        if (controllableAspect.LINK_Controller.getTarget() == null) return;
        UPAspectReference<ControllerAspect> controllerAspectRef = controllableAspect.LINK_Controller.getTarget().aspectReference;
        if (controllerAspectRef == null) return;
        inReadOnlyContext(getCoreAspect(controllerAspectRef.getObjectReference()), coreAspect -> {
            inReadOnlyContext(getCoreAspect(coreAspect.getParentObject()), parentCoreAspect -> {
                addPassenger(parentCoreAspect, parentCoreAspect.getObjectReference(), controllableAspect.getObjectReference());
            });
        });
    }

    /**
     * Depth-first walk that adds each object before visiting its neighbours, so the contains check
     * ends cycles: with A attached to B and B back to A, A and B are added, and B's other side A
     * is skipped. The starting object is always included in the list.
     */
    protected void fetchAttachments(UPObjectReference objectReference, List<UPObjectReference> attachments) {
        attachments.add(objectReference);
        inReadOnlyContext(objectReference, upObject -> {
            UPPhysicalCoreAspect aspect = upObject.getCoreAspect();
            aspect.executeOnAttachments(objRef -> {
                inReadOnlyContext(objRef, obj -> {
                    AttachmentBaseAspect<?> attachmentAspect = obj.getAspectForSuperclass(AttachmentBaseAspect.class);
                    UPAspectReference<UPPhysicalCoreAspect> otherSide = attachmentAspect.getOtherSide(objectReference);
                    if (otherSide == null || attachments.contains(otherSide.getObjectReference()))
                        return;
                    fetchAttachments(otherSide.getObjectReference(), attachments);
                });
            });
        });
    }

    /**
     * Drops every passengersMap entry whose reference is among this cabin's recorded passengers,
     * empties the cabin's list, and then re-reads its controller and suit links. A cabin with no
     * entry is left untouched.
     */
    protected void passengersChanged(UPObjectReference cabin) {
        Iterator<Map.Entry<PassengerData, UPObjectReference>> iterator = passengersMap.entrySet().iterator();
        if (passengersInCabin.get(cabin) == null) return;
        while(iterator.hasNext()) {
            Map.Entry<PassengerData, UPObjectReference> entry = iterator.next();
            for (UPObjectReference passenger : passengersInCabin.get(cabin)) {
                if (passenger.equals(entry.getValue())) {
                    // The break is needed because the entry is already gone, and a second
                    // iterator.remove() on the same entry would throw IllegalStateException.
                    iterator.remove();
                    break;
                }
            }
        }
        passengersInCabin.get(cabin).clear();
        inReadOnlyContext(cabin, cabinObj -> {
            PassengerCabinAspect cabinAspect = cabinObj.getAspect(PassengerCabinAspect.class);
            ControllableAspect controllableAspect = cabinObj.getAspect(ControllableAspect.class);
            if (controllableAspect != null) {
                getControllingCharacter(controllableAspect);
            }
            if (cabinAspect == null) return;
            Map<Integer, ParentLinkReference<UPPhysicalCoreAspect>> links = cabinAspect.getSuitLinks();
            for (Integer key : links.keySet()) {
                inReadOnlyContext(links.get(key).aspectReference, coreAspect -> {
                    addPassenger(coreAspect, links.get(key).getObjectReference(), cabinAspect.getObjectReference());
                });
            }
        });
    }

    /**
     * Rebuilds all state from the argument rather than the field and locks in the result, then
     * checks whether the suit reference appears as any passenger's recorded reference.
     */
    public boolean isSuitInside(UPObjectReference selectedStationPart, UPObjectReference suit) {
        if(selectedStationPart==null) return false;

        clear();
        isLocked = true;
        fetchAttachments(selectedStationPart, attachments);
        for (UPObjectReference attachment : attachments) {
            inReadOnlyContext(attachment, obj -> {
                cabinsList.add(attachment);
                registerCabin(obj);
            });
        }
        return passengersMap.containsValue(suit);
    }

    /**
     * A part counts as a station part when the walk reaches at least one other object; a lone part
     * gives size 1 and false. Unlike the other rebuilds, this one does not reset isLocked or
     * register cabins.
     */
    public boolean isStationPart(UPObjectReference selectedStationPart) {
        boolean result = false;
        if(selectedStationPart==null) return false;

        clear();
        fetchAttachments(selectedStationPart, attachments);
        if(attachments.size()>1)
            result=true;

        return result;
    }

    public boolean isPlayerInside(UPObjectReference selectedStationPart) {
        // The suit reference checked is the parent object of the local character, not the
        // character itself.
        return isSuitInside(selectedStationPart, inReturningReadOnlyContext(simulator.getLocalCharacter(),
                object -> object.getParentReference()));
    }

    /**
     * Recomputes the lock state from the cabins already registered, without walking the
     * attachments again.
     */
    protected void lockStateChanged() {
        isLocked = true;
        for (UPObjectReference cabin : passengersInCabin.keySet()) {
            inReadOnlyContext(cabin, cabinObj -> {
                if (cabinObj.hasAspect(PassengerCabinAspect.class)) {
                    isLocked &= cabinObj.getAspect(PassengerCabinAspect.class).isLocked();
                }
            });
        }
    }

    protected void toggleCabinLock() {
        // Fires the toggle event on every object from the last rebuild, including attachments that
        // have no cabin aspect.
        for (UPObjectReference cabin : cabinsList) {
            SERVICE_EventTrigger.get().trigger(cabin,PassengerCabinAspect.EVENTTYPE_ToggleLock);
        }
    }

    protected void addPassenger(UPPhysicalCoreAspect coreAspect, UPObjectReference passengerReference,
                                UPObjectReference cabin) {
        // The passenger's display name comes from getNameOrNichname, and the nickname and icon key
        // are stored alongside it.
        PassengerData data = new PassengerData(coreAspect.getUid(), coreAspect.getNameOrNichname(),
                coreAspect.getNickname(), coreAspect.getIconKey());
        passengersMap.put(data, passengerReference);
        passengersInCabin.get(cabin).add(passengerReference);
    }

    public void openStationDialog(UPObjectReference objectReference) {
    }

    /**
     * Runs the same rebuild as isSuitInside, but starts from the selectedStationPart field and
     * skips the suit check.
     */
    public void update() {
        if (selectedStationPart == null) return;

        clear();
        isLocked = true;
        fetchAttachments(selectedStationPart, attachments);
        for (UPObjectReference attachment : attachments) {
            inReadOnlyContext(attachment, obj -> {
                cabinsList.add(attachment);
                registerCabin(obj);
            });
        }
    }

    public void updateStore() {

    }

    public UPObjectReference getSelectedStationPart() {
        return selectedStationPart;
    }

    @Override
    public void clear() {
        passengersMap.clear();
        passengersInCabin.clear();
        cabinsList.clear();
        attachments.clear();
    }
}
