/*
 * Ties an object to at most one controller through a single direct link, and fires an internal
 * event whenever a controller is linked or unlinked. An event redirect asks the control service,
 * per event type, whether the event should go to the controller; if so it returns the controller
 * link. The getters expose the current link target or its aspect reference, with null when nothing
 * is linked.
 */
package com.elvovel.networking.framework.aspects;

import com.elvovel.networking.framework.SimpleLinkChangeAdapter;
import com.elvovel.networking.framework.services.ControlService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.DirectLinkReference;
import com.elvovel.networking.framework.types.EventRedirect;
import com.elvovel.networking.framework.types.EventType;
import com.elvovel.networking.framework.types.InternalEventType1Args;
import com.elvovel.networking.framework.types.Link;
import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.SingleDirectLink;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;

/**
 * Links an object to its controller. Events that the control service marks for redirection
 * are forwarded to the controller.
 */
@SuppressWarnings("unused")
public final class ControllableAspect extends UPAspect<ControllableAspect>
{
    // ----------------------------------------------------------------------------------------------------
    // Events
    // ----------------------------------------------------------------------------------------------------

    public static final InternalEventType1Args<UPAspectReference> EVENTTYPE_ControllerAdded = new InternalEventType1Args<>();
    /**
     * Carries the reference of the controller aspect that was just unlinked.
     */
    public static final InternalEventType1Args<UPAspectReference> EVENTTYPE_ControllerRemoved = new InternalEventType1Args<>();

    // ----------------------------------------------------------------------------------------------------
    // Fields
    // ----------------------------------------------------------------------------------------------------

    public final SingleDirectLink<ControllableAspect, ControllerAspect> LINK_Controller = new SingleDirectLink<>(this, new SimpleLinkChangeAdapter<ControllerAspect>()
    {
        // Fired after the link is made, so handlers already see the new controller through
        // getController.
        @Override
        public void postLink(LinkReference<ControllerAspect> targetAspect)
        {
            fireEvent(EVENTTYPE_ControllerAdded, targetAspect.aspectReference);
        }

        @Override
        public void postUnlink(LinkReference<ControllerAspect> targetAspect)
        {
            // Fired after unlinking with the old target's reference, since the link no longer
            // holds it.
            fireEvent(EVENTTYPE_ControllerRemoved, targetAspect.aspectReference);
        }
    });

    /**
     * The control service this aspect consults, looked up for this aspect.
     */
    private final ServiceProvider<ControlService> SERVICE_Control = ServiceProvider.forAspect(this, ControlService.class);

    /**
     * Built with this aspect, and its findRedirect is what routes events to the controller.
     */
    private final EventRedirect REDIRECT = new EventRedirect(this)
    {
        @Override
        public Link findRedirect(EventType eventType)
        {
            // The control service decides per event type; the aspect keeps no list of its own.
            if (SERVICE_Control.get().shouldRedirectEventToController(eventType))
            {
                return LINK_Controller;
            }
            // Null means no redirect for this event type.
            return null;
        }
    };

    // ----------------------------------------------------------------------------------------------------
    // Construction
    // ----------------------------------------------------------------------------------------------------

    public ControllableAspect(Simulator sim)
    {
        super(sim);
    }

    // ----------------------------------------------------------------------------------------------------
    // Public API
    // ----------------------------------------------------------------------------------------------------

    public LinkReference<ControllerAspect> getController()
    {
        // The full link reference, or null when there is no controller.
        return LINK_Controller.getTarget();
    }

    public UPAspectReference<ControllerAspect> getControllerAspect()
    {
        DirectLinkReference<ControllerAspect> target = LINK_Controller.getTarget();
        // Guards the unlinked case so callers get null instead of a failure.
        if (target==null) return null;
        return target.aspectReference;
    }
}
