/*
 * Extends attachment handling on the client so that creating an attachment can fire a tutorial
 * trigger. After the base handling, it checks that the locally controlled object is being
 * simulated and is anchored to either of the two attached objects. If so, it reads both objects'
 * names or nicknames and fires a trigger built from them.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.gamecomponents.client.tutorial.Tutorials;
import com.elvovel.networking.framework.aspects.AttachmentBaseAspect;
import com.elvovel.networking.framework.services.AttachmentService;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;

public class ClientAttachmentService extends AttachmentService {
    public ClientAttachmentService(Simulator simulator) {
        super(simulator);
    }

    @Override
    public void onAttachmentCreated(UPAspectReference<? extends AttachmentBaseAspect> attachmentRef, UPObjectReference aRef, UPObjectReference bRef) {

        // The base handling always runs, whether or not a trigger follows.
        super.onAttachmentCreated(attachmentRef, aRef, bRef);

        AnchoringService anchoringService = simulator.getServiceConfiguration().getBinding(AnchoringService.class);
        UPObjectReference local = this.simulator.getLocalControlledObject();
        if (isSimulating(local) && (anchoringService.isAnchored(simulator.getLocalControlledObject(), aRef) || anchoringService.isAnchored(simulator.getLocalControlledObject(), bRef)) ) {
            String aName = inReturningReadOnlyContext(aRef, o -> o.getCoreAspect().getNameOrNichname());
            String bName = inReturningReadOnlyContext(bRef, o -> o.getCoreAspect().getNameOrNichname());
            // The order of a and b is kept in the id, so "weld:X:Y" and "weld:Y:X" are different
            // triggers.
            Tutorials.trigger("weld:" + aName + ":" + bName);
        }
    }
}
