/*
 * Connects a trade aspect's replicated state to the client-side TradeService dialog. During
 * initialization it subscribes to the partner link and three fields and forwards each change to
 * the service, then tells the service the graphic is ready; destroy closes the dialog. Version
 * changes refresh the partner's dialog, not this one.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.networking.framework.types.UPAspectGraphicComponent;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.voidspace.shared.services.TradeService;

public class TradeGraphicComponent extends UPAspectGraphicComponent<TradeAspect> {

    /**
     * Set in initialize; the null check in destroy covers destruction before initialization.
     */
    private Callable0Args onDestroy;

    @Override
    protected void initialize(TradeAspect aspect) {
        final TradeService tradeService = aspect.SERVICE_Trade.get();
        final UPAspectReference<TradeAspect> aspectRef = aspect.getReference();

        subscribe(aspect.LINK_TradePartner.getMonitor(), () -> tradeService.onLinkChanged(aspectRef));
        subscribe(aspect.FIELD_CurrentAcceptedVersion.getMonitor(), () -> tradeService.refreshDialog(aspectRef));
        // The partner accepts against this side's version, so a version change refreshes the
        // partner's dialog.
        subscribe(aspect.FIELD_CurrentVersion.getMonitor(), () -> updateTradePartner(aspect));
        subscribe(aspect.FIELD_CurrentState.getMonitor(), () -> tradeService.onStateChanged(aspectRef));

        onDestroy = () -> tradeService.closeDialog(aspectRef);

        aspect.SERVICE_Trade.get().onTradeGraphicInitialization(aspect.getReference());
    }

    @Override
    protected void destroy() {
        super.destroy();
        if (onDestroy != null) {
            onDestroy.call();
        }
    }

    /**
     * Does nothing when unlinked or when the target aspect cannot be resolved.
     */
    private void updateTradePartner(TradeAspect aspect) {
        if (aspect.LINK_TradePartner.isConnected()) {
            inReadOnlyContext(aspect.LINK_TradePartner.getTargetAspectRef(), targetAspect -> {
                if (targetAspect == null) {
                    return;
                }
                targetAspect.SERVICE_Trade.get().refreshDialog(targetAspect.getReference());
            });
        }
    }
}
