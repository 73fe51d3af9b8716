/*
 * Runs on the client side of an anchoring aspect: each time the aspect's searching field changes,
 * it tells the anchoring service to refresh the anchoring state for the simulator's local
 * character.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.UPAspectGraphicComponent;
import com.elvovel.voidspace.shared.services.AnchoringService;

public class AnchoringGraphicComponent extends UPAspectGraphicComponent<AnchoringAspect<?>> {

    ServiceProvider<AnchoringService> SERVICE_Anchoring;

    @Override
    protected void initialize(AnchoringAspect<?> aspect) {
        // Created here rather than at construction, because the aspect is only passed in to
        // initialize.
        SERVICE_Anchoring = ServiceProvider.forAspect(aspect, AnchoringService.class);
        subscribe(aspect.FIELD_Searching.getMonitor(), this::onSearchingChanged);
    }

    private void onSearchingChanged() {
        SERVICE_Anchoring.get().updateAnchoringAspectForCharacter(aspect(), simulator().getLocalCharacter());
    }

}
