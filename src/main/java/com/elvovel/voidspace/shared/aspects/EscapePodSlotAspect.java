/*
 * Equipment slot that holds escape pods (ControllableAspect items) and offers a launch action on
 * its action list. The action fires EVENTTYPE_LaunchPod at the slot with the local character.
 * launchPod checks that a pod is loaded and that the character and its suit are simulated, then
 * makes the suit leave for transfer and moves it to the slot. It then sends the suit into the
 * first pod, unlinks that pod from the slot, and pushes the pod out beside the slot with an
 * impulse sized from the launch speed and the pod's mass.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.DevException;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.aspects.CollisionBaseAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.ParentLinkReference;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.actionbar.ActionList;
import com.elvovel.voidspace.client.inputs.ActionBuilder;
import com.elvovel.voidspace.shared.services.MessageService;

import java.util.Map;

public final class EscapePodSlotAspect extends EquipmentSlotBaseAspect<EscapePodSlotAspect, ControllableAspect> {

    // Events
    public final static NetworkEventType1Args<UPObjectReference> EVENTTYPE_LaunchPod = new NetworkEventType1Args<>(UPObjectReference.class);

    // Actions
    public final static Action<H5ECommand0Args> ACTION_Launch = ActionBuilder.withDefaultTargetSet0Args(builder ->
                builder.targetingLocalParent()
                        .withStaticIcon("images/aspect-action-icons/launch-pod1.png")
            ).forSingleTargetDo((context, target, params) -> {
                // The target is the local parent chosen by targetingLocalParent, and the local
                // character is passed as the escapee.
                context.fireEvent(target, EscapePodSlotAspect.EVENTTYPE_LaunchPod, context.getSimulator().getLocalCharacter());
            }).withNameAndDescription("Launch escape pod", "")
            .build();


    // Fields
    private final SimpleField<Float> FIELD_LaunchSpeed =
            new SimpleField<>(this, Float.class, 750f, FieldValidators.notNull());

    // Event Handlers
    private final StaticEventHandler1Args<ActionList> HANDLER_RegisterItemAction = new SimpleStaticEventHandler1Args<>(this, list -> {
        // A null list stops with an exception instead of silently dropping the launch action.
        if (list == null) {
            throw new IllegalStateException("Event System didn't pass the proper ActionList instance in this event handler");
        }
        list.add(ACTION_Launch);
    });

    private final StaticEventHandler1Args<UPObjectReference> HANDLER_LaunchPod = new SimpleStaticEventHandler1Args<>(this, this::launchPod);

    // Services
    private final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forAspect(this, MessageService.class);

    public EscapePodSlotAspect(Simulator simulator) {
        super(simulator);
    }

    private void launchPod(UPObjectReference escapee) {
        // An empty slot sends a message and stops; the later checks return without any message.
        if (getItemCount() <= 0) {
            SERVICE_Message.get().sendSystemMessage("No escape pods loaded!", getReference());
            return;
        }

        if (!isSimulating(escapee)) return;

        // The escapee's parent is its suit, which is what gets moved and placed into the pod.
        UPObjectReference escapeeParent = inReturningReadOnlyContext(escapee, object -> object.getParentReference());
        if (!isSimulating(escapeeParent)) return;

        // Only the first loaded pod is launched per request.
        var firstEscapePod = getItemList().get(0).getObjectReference();

        // The order is fixed: the suit leaves its current slot, is placed at this slot's location
        // without a move event, and is then sent into the pod's cockpit. The pod is unlinked from
        // this slot only after that.
        fireEvent(escapeeParent, SpaceSuitAspect.EVENTTYPE_LeaveForTransfer, escapee);
        // Move the suit to the slot's location
        inContext(escapeeParent, suit -> suit.getCoreAspect().setLocationWithoutEvent(getCoreAspect().getLocation()));
        fireEvent(firstEscapePod, EnterableSlotAspect.EVENTTYPE_EnterCockpit, escapee);
        // Throws if the pod is not found among this slot's links.
        disconnectLink(getCoreAspect(firstEscapePod));
        inContext(getCoreAspect(firstEscapePod), pod -> {
            // The pod faces 90 degrees from the slot's rotation.
            float rotation = getCoreAspect().getRotation();
            pod.setRotation(90f + rotation);

            // linear impulse = u * mass
            // where u = velocity of the travel
            // where mass is the total mass of the object
            UPVector direction = new UPVector(0f, 1f);
            // The pod is placed 10% beyond the slot's collision radius along the slot's rotated up
            // vector; with a radius of 50 it lands 55 units from the slot's centre.
            UPVector newPosition = getCoreAspect().getLocation().add(direction.rotateDeg(rotation).scale(getBoundingCircle() * 1.1f));
            pod.setLocationWithoutEvent(newPosition);
            // The impulse magnitude is launch speed times the pod's total mass; the default of 750
            // with a mass of 2 gives 1500.
            direction = direction.norm().scale(FIELD_LaunchSpeed.get() * pod.getTotalMass());
            pod.applyLinearImpulse(direction, pod.getLocation());
        });
    }

    /**
     * Falls back to 100 when the object has no collision aspect or when its maximum collision
     * radius is 0.
     */
    private float getBoundingCircle() {
        final CollisionBaseAspect<?> collisionAspect = getObject().getAspectForSuperclass(CollisionBaseAspect.class);
        if (collisionAspect != null) {
            final Float radius = collisionAspect.getMaximumCollisionRadius();
            if (radius != 0f) {
                return radius;
            }
        }

        return 100f;
    }

    @Override
    public String getDefaultTooltip() {
        return "Escape Pod";
    }

    @Override
    protected String getDefaultSlotType() {
        return "SlotEscapePod";
    }

    @Override
    protected Class<ControllableAspect> getItemClass() {
        return ControllableAspect.class;
    }

    /**
     * Adds the launch action whenever a selection composes its action list, and handles incoming
     * launch requests.
     */
    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        subscribeStatic(SelectableAspect.EVENTTYPE_ComposeActionList, HANDLER_RegisterItemAction);
        subscribeStatic(EVENTTYPE_LaunchPod, HANDLER_LaunchPod);
    }

    /**
     * Finds the slot key whose link points at the given physical aspect and disconnects it. The
     * Dev checks fail on a null argument or a refused disconnect, and a DevException is thrown
     * when no key matches.
     */
    private void disconnectLink(UPAspectReference<UPPhysicalCoreAspect> itemPhysical) {
        Dev.checkNotNull(itemPhysical);
        for (Map.Entry<Integer, ParentLinkReference<UPPhysicalCoreAspect>> entry : LINK_Items.getTargets().entrySet()) {
            if (entry.getValue().getAspectReference().equals(itemPhysical)) {
                Dev.check(LINK_Items.disconnect(entry.getKey(), entry.getValue()),
                        "Expected this to work... something is wrong");
                return;
            }
        }
        throw new DevException("Item not found in this slot");
    }
}
