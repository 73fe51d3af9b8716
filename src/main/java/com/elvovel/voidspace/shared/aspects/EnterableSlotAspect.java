/*
 * Cockpit seat for a single occupant, with network events for entering and for removing a body,
 * and the client actions "Enter" and "Enter/Leave". Entering needs CONTROL permission. When a suit
 * enters, the character's controller is switched to this object's controllable, and entry events
 * are fired. Menus and inventory dialogs are refreshed, running events are stopped, and a dockable
 * top parent is told to undock. On the client, the selection menu offers "Take Control" or one
 * "Remove Body from Cockpit" entry per body found.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.networking.framework.SelectionMenuBuilder;
import com.elvovel.networking.framework.aspects.CollisionMarkerAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.NetworkEventTrigger1Args;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.inputs.ActionBuilder;
import com.elvovel.voidspace.shared.VoidspacePermissions;
import com.elvovel.voidspace.shared.services.VoidspacePermissionService;

import java.util.Collections;
import java.util.List;

public class EnterableSlotAspect extends EnterableSlotBaseAspect<EnterableSlotAspect> {
    public static final NetworkEventType1Args<UPObjectReference> EVENTTYPE_EnterCockpit = new NetworkEventType1Args<>(UPObjectReference.class);
    public static final NetworkEventType1Args<UPObjectReference> EVENTTYPE_RemoveBodyFromCockpit = new NetworkEventType1Args<>(UPObjectReference.class);
    /**
     * Fires the enter event at the selected target, passing the local character as its argument.
     */
    public static final Action<H5ECommand0Args> ACTION_Enter = ActionBuilder.withDefaultTargetSet0Args(
            builder -> builder.targetingSelectedObject().withMissingIcon())
            .forSingleTargetDo((context,target,params)->{
                context.fireEvent(target, EVENTTYPE_EnterCockpit,context.getSimulator().getLocalCharacter());

            }).withNameAndDescription("Enter", "").build();
    /**
     * Target choice: if the character's suit is already inside something, that parent is the
     * target, so the action leaves; otherwise the selected object is the target when the player
     * has CONTROL or ENTER_CABIN access. With no suit or no access there is no target.
     */
    public static final Action<H5ECommand0Args> ACTION_EnterOrLeave = ActionBuilder.withDefaultTargetSet0Args(
            builder -> builder
                    .using((context)->{
                        final UPObjectReference charRef = context.getLocalCharacter();
                        return context.inReturningReadOnlyContext(charRef, (character)-> {
                            final UPObjectReference suitRef = character.getCoreAspect().getParentObject();
                            if (suitRef == null)
                                return null;
                            final UPObjectReference obstacleRef = context.inReturningReadOnlyContext(suitRef, (suit)->{
                                final UPObjectReference suitParent = suit.getCoreAspect().getParentObject();
                                if(suitParent!=null)
                                    return suitParent;
                                if(!context.hasAccessToSelectedObject(VoidspacePermissions.CONTROL)
                                        && !context.hasAccessToSelectedObject(VoidspacePermissions.ENTER_CABIN))
                                    return null;
                                return context.getSelectedObject();
                            });
                            return obstacleRef!=null ? Collections.singleton(obstacleRef) : null;
                    });})
                    .withMissingIcon())
            .forSingleTargetDo((context,targetRef,params)->{
                // Does nothing unless the target is simulated locally.
                if(!context.isSimulating(targetRef))
                    return;
                final UPObjectReference charRef = context.getLocalCharacter();

                context.inReadOnlyContext(charRef, (character)->{
                    final UPObjectReference suitRef = character.getCoreAspect().getParentObject();
                    if (suitRef == null)
                        return;
                    final boolean suitHasParent = context.inReturningReadOnlyContext(suitRef, (suit)->suit.getCoreAspect().hasParent());
                    // Leaving takes precedence; after that CONTROL is checked before ENTER_CABIN,
                    // so a player holding both enters the cockpit rather than the passenger cabin.
                    if(suitHasParent)
                        context.getService(VoidspacePermissionService.class).leaveWithAccessCheck(suitRef);
                    else if(context.hasAccessToSelectedObject(VoidspacePermissions.CONTROL))
                        context.fireEvent(targetRef, EnterableSlotAspect.EVENTTYPE_EnterCockpit, charRef);
                    else if(context.hasAccessToSelectedObject(VoidspacePermissions.ENTER_CABIN))
                        context.fireEvent(targetRef, PassengerCabinAspect.EVENTTYPE_EnterCabin, charRef);
                });
            })
            .withNameAndDescription("Enter/Leave", "").build();

            private final AspectRequirement<ControllableAspect> REQ_Controllable = new AspectRequirement<>(this, ControllableAspect.class, true);

            /**
             * Supplies the "DOCKABLE" collider type used below to decide whether entering should
             * undock the top parent.
             */
            private final ServiceProvider<ColliderTypeService> SERVICE_ColliderType = ServiceProvider.forAspect(this, ColliderTypeService.class);


            public EnterableSlotAspect(Simulator simulator) {
                super(simulator);
            }

            @Override
            protected boolean processSuitEntered(UPObject charObject, UPObject suitObject) {

                final ControllerAspect controller = charObject.getAspect(ControllerAspect.class);
                final ControllableAspect controllable = getObject().getAspect(ControllableAspect.class);
                logger().info("Moved suit of " + charObject.getUid() + " to " + getUid());
                // If the controller refuses the new controllable, the method returns false after
                // logging, and none of the entry events below are fired.
                final boolean updatedControllable = controller.setControllable(controllable.getReference());
                if (!updatedControllable) {
                    logger().info("Unable to update controllable of " + charObject.getUid() + " to " + getUid());
                    return false;
                } else {

                    fireEvent(EVENTTYPE_SomeoneEntered);
                    fireEvent(suitObject.getReference(), EVENTTYPE_Entered, charObject.getReference(), this.getObjectReference());

                    SERVICE_Inventory.get().restartInventoryDialogs();

                    // Running events are stopped on both the cockpit and the suit that just moved
                    // into it.
                    stopAllRunningEvents(this.getObjectReference());
                    stopAllRunningEvents(suitObject.getReference());
                    fireEvent(getCoreAspect().getTopParentObject(), SelectableAspect.EVENTTYPE_RebuildMenu);

                    // Only a top parent that has both docking and collision-marker aspects, with
                    // the DOCKABLE collider type, is sent an undock event, so taking control of a
                    // docked ship releases it.
                    inContext(getCoreAspect().getTopParentObject(),parent->{
                        if(parent.hasAspect(DockingAspect.class)&&parent.hasAspect(CollisionMarkerAspect.class)&&
                                SERVICE_ColliderType.get().getColliderType("DOCKABLE").equals(parent.getAspect(CollisionMarkerAspect.class).getColliderType())){
                            fireEvent(parent.getReference(), DockingAspect.EVENTTYPE_Undock);
                        }
                    });

                    return true;

                }
            }

            @Override
            protected void processSuitLeft(UPObjectReference charRef, UPObjectReference suitRef) {
                fireEvent(EVENTTYPE_SomeoneLeft);

                stopAllRunningEvents(this.getObjectReference());

                SERVICE_Inventory.get().restartInventoryDialogs();

                fireEvent(getCoreAspect().getTopParentObject(), SelectableAspect.EVENTTYPE_RebuildMenu);
            }

            @Override
            public void onActivationClient() {
                super.onActivationClient();
                // Menu entries are contributed only on the client, once it is active, through the
                // build-menu event.
                subscribeClient(SelectableAspect.EVENTTYPE_BuildMenuSelected,this::buildMenu);
            }


            @Override
            protected void subscribeStaticEventHandlers() {
                super.subscribeStaticEventHandlers();

                subscribeStatic(EVENTTYPE_EnterCockpit, HANDLER_Enter);
                subscribeStatic(EVENTTYPE_RemoveBodyFromCockpit, HANDLER_RemoveBody);
            }

            @Override
            protected void enter(UPObjectReference charRef) {
                // The permission check runs before the base class handles the entry.
                checkAccess(VoidspacePermissions.CONTROL);
                super.enter(charRef);
            }

            /**
             * Adds no items when nothing is locally controlled or when the local player already
             * controls this object.
             */
            protected void buildMenu(SelectionMenuBuilder menuBuilder) {
                final UPObjectReference localControlledObjectRef = getSimulator().getLocalControlledObject();
                    final boolean isInsideStation = SERVICE_Station.get().isPlayerInside(getObjectReference());
                    if (localControlledObjectRef == null)
                        return;

                    if(this.getObjectReference().equals(localControlledObjectRef)) {
                        return;
                    }
                    final boolean isControlled = getObject().getAspect(ControllableAspect.class).LINK_Controller.isConnected();
                    final boolean isRootObject = !getCoreAspect().hasParent();

                    final boolean playerIsInSuit = hasAspectForSuperclass(localControlledObjectRef, SpaceSuitAspect.class);
                    final boolean hasAccess = hasAccess(VoidspacePermissions.CONTROL);

                    // "Take Control" needs an uncontrolled object and CONTROL access, plus either
                    // a suit entering a root object or a player inside a station. For example, a
                    // suited player selecting a cockpit nested in another object, outside any
                    // station, gets the body-removal entries instead.
                    if (((playerIsInSuit && isRootObject) || isInsideStation) && hasAccess && !isControlled)
                    {
                        menuBuilder.addItem("/Take Control", 140f, this::onEnterClicked);
                    }
                    else {
                        // Add the "Remove Body from Cockpit" button
                        final List<UPObjectReference> bodies = findBodies();
                        if (!bodies.isEmpty()) {
                            for (UPObjectReference body : bodies) {
                                // Each entry fires the remove-body event on this object with that
                                // body's reference; priority 150 places it apart from "Take
                                // Control" at 140.
                                menuBuilder.addItem("/Remove Body from Cockpit", 150, EVENTTYPE_RemoveBodyFromCockpit, getObjectReference(), body);
                            }
                        }
                    }
            }



            private void onEnterClicked() {
                // Fires the same enter event as the Enter action, with the local character as
                // argument.
                new NetworkEventTrigger1Args<UPObjectReference>(getSimulator(), this.getObjectReference(), EVENTTYPE_EnterCockpit).fireEvent(getSimulator().getLocalCharacter());
            }

            @Override
            public Integer getNumSlots() {
                // A single seat, so only one occupant fits.
                return 1;
            }

            @Override
            public void onFinalDestruction(DestructionCause cause) {

                super.onFinalDestruction(cause);
            }
        }
