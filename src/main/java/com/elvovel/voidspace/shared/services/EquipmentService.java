/*
 * Keeps the schematic viewer and two equipment dialog components on the client in step with what
 * the local player controls. It resolves a ship reference, which is either the controlled object
 * when it has a SchematicAspect or, when a suit is controlled, the parent of a passenger cabin
 * that grants inventory access. It resolves a suit reference, which is the local character's
 * parent object. It pushes each one's schematic sprite into the viewer and picks which equipment
 * type the viewer shows, with the currentEquipmentType field shared between
 * setSchematicViewerEquipmentType and openSchematicDialog. Once onSimulatorInitialization has
 * subscribed to control changes, updateControlledEquipment reruns on each change, and
 * generateSlotKeyMap turns an object's slot aspects into per-slot dialog data keyed by aspect
 * reference and index.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.gamecomponents.client.dialogs.inventory.EquipmentSlotKey;
import com.elvovel.gamecomponents.client.dialogs.inventory.EquipmentType;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCEquipmentDialog;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryItem;
import com.elvovel.gamecomponents.client.dialogs.inventory.SlotConfig;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.html5engine.shared.abstractFramework.MarkerRectangle;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.ObjectInitializationAwareService;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.services.SimulatorInitializationAwareService;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.gui.SchematicViewer;
import com.elvovel.voidspace.client.gui.VoidspaceInventoryItem;
import com.elvovel.voidspace.shared.SizeClass;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.EnergyGeneratorSlotAspect;
import com.elvovel.voidspace.shared.aspects.EnergyShieldSlotAspect;
import com.elvovel.voidspace.shared.aspects.EnergyStorageSlotAspect;
import com.elvovel.voidspace.shared.aspects.EquipmentSlotBaseAspect;
import com.elvovel.voidspace.shared.aspects.PassengerCabinAspect;
import com.elvovel.voidspace.shared.aspects.SchematicAspect;
import com.elvovel.voidspace.shared.aspects.SpaceSuitAspect;
import com.elvovel.voidspace.shared.aspects.equipment.EquipmentGridAspect;
import com.elvovel.voidspace.shared.communication.packets.MessagePacket;
import com.elvovel.vsdata.shared.SlotLockState;

import java.util.List;
import java.util.Map;

public class EquipmentService extends Service implements ClearableService, SimulatorInitializationAwareService, ItemRelatedService, ObjectInitializationAwareService {

    /**
     * Resolved on each get(); the only use is the warning sent by findEquipmentSpriteTypeKey when
     * an owner has no schematic.
     */
    private final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forService(this, MessageService.class);
    /**
     * Starts at SHIP; openSchematicDialog switches it to SUIT for good when no ship equipment is
     * present, and only setSchematicViewerEquipmentType sets it back.
     */
    private EquipmentType currentEquipmentType = EquipmentType.SHIP;
    public final VoidspaceSimulator simulator;
    private final EquipmentDialogGraphicComponent shipEquipmentDialogComponent;
    private final EquipmentDialogGraphicComponent suitEquipmentDialogComponent;
    private final SchematicViewerGraphicComponent schematicViewerComponent;

    public EquipmentService(Simulator simulator) {
        super(simulator);
        // The cast means this service can only be built with a VoidspaceSimulator; any other
        // Simulator fails here with a ClassCastException.
        this.simulator = (VoidspaceSimulator) simulator;
        shipEquipmentDialogComponent = new EquipmentDialogGraphicComponent(this);
        suitEquipmentDialogComponent = new EquipmentDialogGraphicComponent(this);
        schematicViewerComponent = new SchematicViewerGraphicComponent(this);
    }

    @Override
    public void onSimulatorInitialization() {
        shipEquipmentDialogComponent.onSimulatorInitialization();
        suitEquipmentDialogComponent.onSimulatorInitialization();
        schematicViewerComponent.onSimulatorInitialization();
        // The new control reference passed by the hook is ignored, because every piece of state is
        // read again from the simulator.
        Hooks.subscribe(simulator.HOOK_LocalControlObjectChanged, (Callable1Args<UPObjectReference>) __ -> updateControlledEquipment());
    }

    @Override
    public void onAfterObjectInitialization() {
        updateControlledEquipment();
    }

    /**
     * With nothing controlled, both sprites are cleared and the method returns without touching
     * currentEquipmentType. Otherwise each sprite is set or nulled, and the ship takes priority:
     * SHIP is chosen whenever ship equipment is present, otherwise SUIT. The viewer dialog is
     * refreshed only for a type whose equipment is present.
     */
    public void updateControlledEquipment() {
        if (simulator.getLocalControlledObject() == null) {
            schematicViewerComponent.setEquipmentSprite(EquipmentType.SHIP, null);
            schematicViewerComponent.setEquipmentSprite(EquipmentType.SUIT, null);
            return;
        }

        if (isInShip()) {
            schematicViewerComponent.setEquipmentSprite(EquipmentType.SHIP, findEquipmentSpriteTypeKey(getShipRef()));
        } else {
            schematicViewerComponent.setEquipmentSprite(EquipmentType.SHIP, null);
        }

        if (isInSuit()) {
            schematicViewerComponent.setEquipmentSprite(EquipmentType.SUIT, findEquipmentSpriteTypeKey(getSuitRef()));
        } else {
            schematicViewerComponent.setEquipmentSprite(EquipmentType.SUIT, null);
        }

        if (!schematicViewerComponent.isEquipmentPresent(EquipmentType.SHIP)) {
            // This may reopen the dialog through openSchematicDialog when the viewer is expanded,
            // before the explicit refresh below runs.
            setSchematicViewerEquipmentType(EquipmentType.SUIT);
            UPObjectReference suitObjectRef = getSuitRef();
            if (schematicViewerComponent.isEquipmentPresent(EquipmentType.SUIT)) {
                schematicViewerComponent.setCurrentEquipmentType(EquipmentType.SUIT);
                schematicViewerComponent.updateDialog(suitObjectRef);
            }
        } else {
            setSchematicViewerEquipmentType(EquipmentType.SHIP);
            if (schematicViewerComponent.isEquipmentPresent(EquipmentType.SHIP)) {
                schematicViewerComponent.setCurrentEquipmentType(EquipmentType.SHIP);
                schematicViewerComponent.updateDialog(getShipRef());
            }
        }
    }

    @Override
    public void clear() {
        // Servers return at once, so the component state is cleared only on clients.
        if (UPUtils.isServer())
            return;
        shipEquipmentDialogComponent.clear();
        suitEquipmentDialogComponent.clear();
        schematicViewerComponent.clear();
    }

    /**
     * Updates for any object other than the current ship or suit are dropped. A ship update is
     * applied only while the viewer is fully open, whereas a suit update is applied whether or not
     * it is open. A closed-viewer ship update is still picked up later, because
     * updateControlledEquipment reads the sprite again through findEquipmentSpriteTypeKey.
     */
    public void onSchematicUpdated(UPAspectReference<SchematicAspect> ref, SpriteTypeReference spriteTypeRef) {
        UPObjectReference suitRef = getSuitRef();
        UPObjectReference shipRef = getShipRef();
        // equals is called on the updated reference, so a null shipRef or suitRef gives false
        // rather than throwing.
        boolean shipSchematicWasUpdated = ref.getObjectReference().equals(shipRef);
        boolean suitSchematicWasUpdated = ref.getObjectReference().equals(suitRef);
        if (!shipSchematicWasUpdated && !suitSchematicWasUpdated)
            return;

        if (shipSchematicWasUpdated && isInShip() && isSchematicViewerOpen()) {
            // Updates the current dialog
            schematicViewerComponent.setEquipmentSprite(EquipmentType.SHIP, spriteTypeRef);
            schematicViewerComponent.updateDialog(shipRef);
        } else if (suitSchematicWasUpdated && isInSuit()) {
            // Updates the specified dialog in the background
            schematicViewerComponent.setEquipmentSprite(EquipmentType.SUIT, spriteTypeRef);
            schematicViewerComponent.updateDialog(suitRef);
        }
    }

    private boolean isInShip() {
        UPObjectReference shipRef = getShipRef();
        // A ship counts only if it carries a SchematicAspect; getShipRef already checks this, but
        // this check guards against a null result.
        return shipRef != null && hasAspect(shipRef, SchematicAspect.class);
    }

    private boolean isInSuit() {
        UPObjectReference suitObjectRef = getSuitRef();
        return suitObjectRef != null && hasAspect(suitObjectRef, SpaceSuitAspect.class);
    }

    /**
     * The suit is whatever object holds the local character's physical core, and isInSuit confirms
     * that it really has a SpaceSuitAspect.
     */
    private UPObjectReference getSuitRef() {
        return inReturningReadOnlyContext(simulator.getLocalCharacter(), character ->
                character.getAspect(UPPhysicalCoreAspect.class).getParentObject()
        );
    }

    /**
     * There are three cases. Nothing controlled gives null. A controlled suit gives the
     * schematic-bearing parent of its passenger cabin, but only when the cabin allows inventory
     * access. A controlled object with a SchematicAspect gives itself. Anything else gives null.
     */
    private UPObjectReference getShipRef() {
        UPObjectReference controlObjectRef = simulator.getLocalControlledObject();

        if (controlObjectRef == null) {
            return null;
        } else if (hasAspect(controlObjectRef, SpaceSuitAspect.class)) {
            ChildLinkReference<?> suitParentRef = inReturningReadOnlyContext(controlObjectRef,
                    obj -> obj.getCoreAspect().getParentLink()
            );
            // This is null when the suit's parent link is not a passenger cabin, and execution
            // then falls through to the final return null.
            UPAspectReference<PassengerCabinAspect> passengerCabinRef = PassengerCabinAspect.getPassengerCabinLink(suitParentRef);
            if (passengerCabinRef != null) {
                return inReturningReadOnlyContext(passengerCabinRef, cabin -> {
                    // A cabin without inventory access hides its ship, so a passenger cannot see
                    // the ship equipment.
                    if (!cabin.passengerHasInventoryAccess()) {
                        return null;
                    }
                    UPObjectReference cabinParent = cabin.getCoreAspect().getParentObject();
                    // The cabin must sit inside an object that has a SchematicAspect; a cabin with
                    // no parent or a plain parent gives null.
                    if (cabinParent != null && hasAspect(cabinParent, SchematicAspect.class)) {
                        return cabinParent;
                    } else {
                        return null;
                    }

                });
            }
        } else if (hasAspect(controlObjectRef, SchematicAspect.class)) {
            return controlObjectRef;
        }

        return null;
    }

    /**
     * Example: with the type at SHIP, no ship and a suit present, the first message is shown, the
     * type becomes SUIT, and the suit dialog opens. With neither present, the ship message and
     * then the suit message are both shown and nothing opens.
     */
    public void openSchematicDialog() {

        if (currentEquipmentType == EquipmentType.SHIP && !schematicViewerComponent.isEquipmentPresent(EquipmentType.SHIP)) {
            currentEquipmentType = EquipmentType.SUIT;
            simulator.getGameClient().showSystemMessage("You must be controlling a ship in order to view ship equipment");
        }
        switch (currentEquipmentType) {
            case SHIP:
                if (!schematicViewerComponent.isEquipmentPresent(EquipmentType.SHIP)) {
                    simulator.getGameClient().showSystemMessage("You must be controlling a ship in order to open this dialog");
                    return;
                }
                schematicViewerComponent.openDialog(getShipRef(), EquipmentType.SHIP);
                break;
            case SUIT:
                if (!schematicViewerComponent.isEquipmentPresent(EquipmentType.SUIT)) {
                    simulator.getGameClient().showSystemMessage("You must have a space suit in order to open this dialog");
                    return;
                }
                schematicViewerComponent.openDialog(getSuitRef(), EquipmentType.SUIT);
                break;
        }
    }

    /**
     * Returns null when the owner lacks a SchematicAspect, after sending a medium-importance game
     * message to the local character.
     */
    private SpriteTypeReference findEquipmentSpriteTypeKey(UPObjectReference owner) {
        UPAspectReference<SchematicAspect> schematicRef = getAspect(owner, SchematicAspect.class);
        if (schematicRef == null) {
            SERVICE_Message.get().sendGameMessage("No schematic aspect", MessagePacket.Importance.MEDIUM, simulator.getLocalCharacter());
            return null;
        }
        return inReturningReadOnlyContext(schematicRef, SchematicAspect::getSpriteName);
    }

    @Override
    public void collectItemInfo(UPObjectReference itemRef, InspectionInfoCollector collector) {
        // Fires the info-collection event on the item itself, so the item's own aspects fill in
        // the collector.
        fireEvent(itemRef, UPCoreAspect.EVENTTYPE_CollectInfoMap, collector);
    }

    @Override
    public boolean canJettison(VoidspaceInventoryItem item) {
        // An item can be jettisoned only if its object has a SpriteAspect.
        return inReturningReadOnlyContext(item.getItemReference(),
                object -> object.getAspect(SpriteAspect.class) != null
        );
    }

    /*
     * Equipment Sidebar Dialog Backend
     *
     * Reads a schematic and fills out all the slot data for the dialog
     */

    public <T extends GCInventoryItem> void generateSlotKeyMap(UPObjectReference rootObjectRef,
                                                               Map<String, List<MarkerRectangle>> typeToMarkerMap,
                                                               Map<EquipmentSlotKey<UPAspectReference<?>>, GCEquipmentDialog.SlotData<T>> slotDataMap) {
        // The method only adds entries to slotDataMap and never clears it, so an existing key is
        // overwritten by put. A root that is not simulating leaves the map unchanged.
        if (!isSimulating(rootObjectRef))
            return;

        inReadOnlyContext(rootObjectRef, object -> {

            // Computed before the loop so that the treatment of energy slots does not depend on
            // the order in which aspects are visited.
            boolean hasGrid = object.hasAspect(EquipmentGridAspect.class);

            for (UPAspect aspect : object.getAspects().values()) {
                final boolean isGridAspect = aspect instanceof EquipmentGridAspect;
                boolean ignoreMarker = false;

                //Handle EquipmentGridAspect
                if (isGridAspect) {
                    EquipmentGridAspect gridAspect = (EquipmentGridAspect) aspect;

                    // Every grid slot shares the first marker of its slot type, or has no marker
                    // when the list is missing or empty.
                    List<MarkerRectangle> markers = typeToMarkerMap.get(gridAspect.getSlotType());
                    final MarkerRectangle marker;
                    if (markers != null && !markers.isEmpty())
                        marker = markers.get(0);
                    else
                        marker = null;

                    Integer numSlots = gridAspect.getNumSlots();

                    // One entry per index from 0 to numSlots-1, and each entry is keyed by this
                    // aspect's reference plus its index, so keys never collide within an aspect.
                    for (int i = 0; i < numSlots; i++) {
                        final GCEquipmentDialog.SlotData<T> slotData = new GCEquipmentDialog.SlotData<>();
                        SlotConfig slotConfig = gridAspect.getSlotConfiguration(i);
                        slotData.slotConfig = slotConfig;
                        // The tooltip uses the configured slot name when there is one, else the
                        // grid's default tooltip.
                        if (slotConfig != null && slotConfig.getName() != null)
                            slotData.tooltip = slotConfig.getName();
                        else
                            slotData.tooltip = gridAspect.getDefaultTooltip();
                        slotData.marker = marker;
                        SizeClass sizeClass = gridAspect.getSizeClass(i);
                        // When there is no size class, the slot data keeps its default sizeClass.
                        if (sizeClass != null)
                            slotData.sizeClass = sizeClass.getNum();
                        slotData.equipmentGrid = true;
                        // Grid slots are always shown as open; this branch never reads a lock
                        // state.
                        slotData.lockState = SlotLockState.OPEN;
                        EquipmentSlotKey<UPAspectReference<?>> key = new EquipmentSlotKey<>(aspect.getReference(), i);

                        slotDataMap.put(key, slotData);
                    }

                    // Skips the slot-base handling below, so a grid aspect yields only its grid
                    // entries.
                    continue;
                }

                //Handle EquipmentSlotBaseAspects
                if (aspect instanceof EquipmentSlotBaseAspect) {
                    EquipmentSlotBaseAspect equipmentAspect = (EquipmentSlotBaseAspect) aspect;

                    // A null slot type becomes an empty string, which is then used as the marker
                    // lookup key.
                    String slotType = Dev.withDefault(equipmentAspect.getSlotType(), "");

                    SlotLockState lockState = equipmentAspect.getLockState();

                    //Check if this slot is supposed to be hidden
                    if (lockState == SlotLockState.INVISIBLE)
                        continue;

                    // Energy slots don't use markers when the object has an equipment grid
                    if (hasGrid && (aspect instanceof EnergyShieldSlotAspect
                            || aspect instanceof EnergyGeneratorSlotAspect
                            || aspect instanceof EnergyStorageSlotAspect)) {
                        // Such energy slots still get entries, but the tail loop below builds them
                        // all without markers.
                        ignoreMarker = true;
                    }

                    // Handle modules
                    final List<MarkerRectangle> markerList = typeToMarkerMap.get(slotType);
                    // A null count means the slot count comes from the markers alone.
                    Integer numSlots = equipmentAspect.getNumSlots();

                    int keysGenerated = 0;
                    if (ignoreMarker) {
                        // Example: 2 slots and 4 markers raise numSlots to 4, so the tail loop
                        // builds 4 unmarked entries at indices 0 to 3. With no marker list and a
                        // null count, nothing is built.
                        if (markerList != null && (numSlots == null || numSlots < markerList.size()))
                            numSlots = markerList.size();
                    } else {
                        // One marked entry per marker, capped at numSlots. Example: 3 slots and 5
                        // markers give 3 marked entries, while 5 slots and 3 markers give 3 marked
                        // entries and then 2 unmarked ones at indices 3 and 4.
                        if (markerList != null) {
                            int numMarkers = markerList.size();
                            int markersToUse;
                            if (numSlots == null)
                                markersToUse = numMarkers;
                            else
                                markersToUse = UPMath.min(numSlots, numMarkers);


                            for (int i = 0; i < markersToUse; i++) {
                                final GCEquipmentDialog.SlotData<T> slotData = new GCEquipmentDialog.SlotData<>();
                                slotData.marker = markerList.get(i);
                                // For marked slots the tooltip comes from the marker's string form
                                // rather than from the slot configuration.
                                slotData.tooltip = slotData.marker.toString();
                                slotData.lockState = lockState;
                                slotData.slotConfig = equipmentAspect.getSlotConfiguration(i);

                                EquipmentSlotKey<UPAspectReference<?>> key = new EquipmentSlotKey<>(aspect.getReference(), i);

                                slotDataMap.put(key, slotData);
                            }

                            // The tail loop starts at this index, so unmarked entries continue the
                            // numbering without overwriting marked keys.
                            keysGenerated = markersToUse;
                        }
                    }

                    if (numSlots != null) {
                        // When the markers already cover every slot, nothing more is added.
                        if (keysGenerated >= numSlots)
                            continue;

                        // These tail entries get no marker, and their tooltip falls back from the
                        // configured name to the aspect's default tooltip.
                        for (int i = keysGenerated; i < numSlots; i++) {
                            final GCEquipmentDialog.SlotData<T> slotData = new GCEquipmentDialog.SlotData<>();
                            SlotConfig slotConfig = equipmentAspect.getSlotConfiguration(i);
                            slotData.slotConfig = slotConfig;
                            slotData.lockState = lockState;
                            if (slotConfig != null && slotConfig.getName() != null)
                                slotData.tooltip = slotConfig.getName();
                            else
                                slotData.tooltip = equipmentAspect.getDefaultTooltip();

                            EquipmentSlotKey<UPAspectReference<?>> key = new EquipmentSlotKey<>(aspect.getReference(), i);

                            slotDataMap.put(key, slotData);
                        }
                    }
                }
            }
        });
    }

    /**
     * Open means expanded and not acting, so while the viewer is acting both this method and
     * isSchematicViewerClosed return false.
     */
    public boolean isSchematicViewerOpen() {
        return schematicViewerComponent.getSchematicViewer().isExpanded() && !schematicViewerComponent.getSchematicViewer().isActing();
    }

    public boolean isSchematicViewerClosed() {
        return !schematicViewerComponent.getSchematicViewer().isExpanded() && !schematicViewerComponent.getSchematicViewer().isActing();
    }

    public void closeSchematicViewer() {
        // Toggles only when fully open, so a viewer that is acting or already collapsed is left
        // alone.
        if (isSchematicViewerOpen())
            schematicViewerComponent.getSchematicViewer().toggle();
    }

    public SchematicViewer getSchematicViewer() {
        return schematicViewerComponent.getSchematicViewer();
    }

    /**
     * The type is stored first so that openSchematicDialog reads it. That call may change it again
     * to SUIT, and it runs whenever the viewer is expanded, including while it is acting.
     */
    public void setSchematicViewerEquipmentType(EquipmentType currentEquipmentType) {
        this.currentEquipmentType = currentEquipmentType;
        if (schematicViewerComponent.getSchematicViewer().isExpanded()) {
            openSchematicDialog();
        }
    }

    H5EIcon getSchematicSprite() {
        return schematicViewerComponent.getSchematicViewer().getSprite();
    }
}
