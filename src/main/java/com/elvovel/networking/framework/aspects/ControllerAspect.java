/*
 * Lets this aspect control one ControllableAspect at a time through a single direct link. A
 * network input event carries an aspect reference to setControllable. That method swaps the link,
 * tells the simulator, and fires ControllableChanged. On activation, and when fields arrive on a
 * client, the current link target is registered with the simulator again. State changes are
 * forwarded as ControllerStateChanged events to the controlled object and to this object's parent.
 */
package com.elvovel.networking.framework.aspects;

import com.elvovel.networking.framework.types.DirectLinkReference;
import com.elvovel.networking.framework.types.InternalEventType0Args;
import com.elvovel.networking.framework.types.InternalEventType1Args;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.SingleDirectLink;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;

public final class ControllerAspect extends UPAspect<ControllerAspect> {
    /**
     * Each delivery of this event is handed to setControllable with the carried reference, through
     * the static handler subscribed below.
     */
    public static final NetworkEventType1Args<UPAspectReference> EVENTTYPE_InputUpdateControllable = new NetworkEventType1Args<>(UPAspectReference.class);
    public static final InternalEventType1Args<CharacterAspect.CharacterState> EVENTTYPE_ControllerStateChanged = new InternalEventType1Args<>();
    public static final InternalEventType0Args EVENTTYPE_ControllableChanged = new InternalEventType0Args();

    /**
     * The target of this link is the only record of what is controlled, and getControlled reads
     * it. After setControllable succeeds, it points at the controllable's LINK_Controller.
     */
    public SingleDirectLink<ControllerAspect, ControllableAspect> LINK_Controllable = new SingleDirectLink<>(this);

    private final StaticEventHandler1Args<UPAspectReference> EVT_HANDLER_SetControllable = new SimpleStaticEventHandler1Args<>(this, this::setControllable);


    public ControllerAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
	protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        subscribeStatic(EVENTTYPE_InputUpdateControllable, EVT_HANDLER_SetControllable);
    }

    @Override
    public void onActivation() {
        updateControllable();
    }

    @Override
    protected void onFieldsSetOnClient() {
        updateControllable();
    }

    /**
     * Pushes the current link target to the simulator without changing the link. When nothing is
     * linked, the simulator is not called.
     */
    private void updateControllable() {
        UPAspectReference<ControllableAspect> controllable = getControlled();
        if (controllable != null)
            getSimulator().updateControllable(this, controllable);
    }

    /**
     * Routing example: if the controllable's object is also the parent, it receives the event
     * once. If the two differ, the parent is notified first and then the controllable. With no
     * controllable, only the parent is notified. With neither, nothing fires.
     */
    public void onControllerStateChanged(CharacterAspect.CharacterState characterState) {
        UPObjectReference controllableRef = getControlledObject();
        UPObjectReference parentRef = getCoreAspect().getParentObject();

        if (controllableRef != null) {
            if (parentRef != null && !controllableRef.equals(parentRef))
                fireEvent(parentRef, EVENTTYPE_ControllerStateChanged, characterState);

            fireEvent(controllableRef, EVENTTYPE_ControllerStateChanged, characterState);
        } else if (parentRef != null)
            fireEvent(parentRef, EVENTTYPE_ControllerStateChanged, characterState);
    }

    /**
     * A null argument returns false and keeps the current link. Otherwise the old link is cut
     * before connecting, so a failed connect leaves no controllable at all. The simulator update
     * and the event happen only on success.
     */
    public boolean setControllable(UPAspectReference<ControllableAspect> controllable) {
        if (controllable == null)
            return false;

        if (LINK_Controllable.isConnected())
            LINK_Controllable.disconnect();

        DirectLinkReference<ControllableAspect> controllableLink;
        // The controllable's context is entered only to read its LINK_Controller reference, and
        // the try-with-resources closes it before connect runs on this aspect's own link.
        try (ControllableAspect controllableAspect = enterContext(controllable)) {
            controllableLink = controllableAspect.LINK_Controller.getReference();
        }
        boolean success = LINK_Controllable.connect(controllableLink);
        if (!success)
            return false;

        getSimulator().updateControllable(this, controllable);
        fireEvent(EVENTTYPE_ControllableChanged);

        return true;
    }

    /**
     * Returns null both when nothing is linked and when the link carries no target.
     */
    public UPObjectReference getControlledObject() {
        UPAspectReference<ControllableAspect> controllable = getControlled();
        if (controllable == null)
            return null;
        return controllable.getObjectReference();
    }

    public UPAspectReference<ControllableAspect> getControlled() {
        DirectLinkReference<ControllableAspect> link = LINK_Controllable.getTarget();
        if (link == null)
            return null;
        return link.aspectReference;
    }

}
