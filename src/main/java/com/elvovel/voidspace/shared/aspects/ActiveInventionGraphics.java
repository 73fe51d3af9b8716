/*
 * Notifies the invention UI about changes to an active invention, at most once per graphics frame.
 * Monitored fields and state changes only set the wasUpdated flag. A non-idle state subscribes
 * onGraphicsUpdate to the simulator's graphics-update hook, which forwards one notification when
 * the flag is set and the local character is simulated, then unsubscribes once the state is IDLE.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.types.UPAspectGraphicComponent;
import com.elvovel.networking.framework.types.UPAspectReference;

public class ActiveInventionGraphics extends UPAspectGraphicComponent<ActiveInventionAspect> {

    /**
     * Kept in fields so unsubscribe receives the exact object that was passed to subscribe.
     */
    private final Callable0Args graphicsUpdateCallable = this::onGraphicsUpdate;
    private final Callable0Args fieldUpdateCallable = this::onFieldUpdate;

    private boolean wasUpdated = false;
    /**
     * Prevents subscribing the same callable to the hook twice.
     */
    private boolean subscribed = false;

    @Override
    protected void initialize(ActiveInventionAspect aspect) {
        subscribe(aspect.FIELD_State.getMonitor(), this::onStateChange);
        subscribe(aspect().LINK_MainBuilder.getMonitor(), fieldUpdateCallable);
        subscribe(aspect().LINK_Helpers.getMonitor(), fieldUpdateCallable);
        subscribe(aspect().FIELD_LastTotalPointRate.getMonitor(), fieldUpdateCallable);
        subscribe(aspect().FIELD_ConsumedPoints.getMonitor(), fieldUpdateCallable);
    }

    private void onStateChange() {
        onFieldUpdate();

        // State changes only ever subscribe; unsubscribing happens in onGraphicsUpdate after it
        // reports, so the final IDLE update still reaches the UI.
        if (aspect().getState() != ActiveInventionState.IDLE) {
            doSubscribe();
        }
    }

    private void doSubscribe() {
        if (subscribed) return;
        Hooks.subscribe(simulator().HOOK_GraphicsUpdate, graphicsUpdateCallable);
        subscribed = true;
    }

    private void doUnsubscribe() {
        if (!subscribed) return;
        Hooks.unsubscribe(simulator().HOOK_GraphicsUpdate, graphicsUpdateCallable);
        subscribed = false;
    }

    @Override
    protected void destroy() {
        super.destroy();
        doUnsubscribe();
    }

    private void onGraphicsUpdate() {
        //If the invention has not been updated, do nothing
        if (!wasUpdated) return;
        // Cleared before the simulation check, so a change seen while the local character is not
        // simulated is dropped rather than delivered on a later frame.
        wasUpdated = false;

        // Only update the invention UI while the local character is being simulated
        UPAspectReference<CharacterAspect> selfChar = simulator().getLocalCharacterAspect();
        if (!isSimulating(selfChar)) return;

        aspect().SERVICE_InventionUI.get().onInventionUpdate(aspect().getReference());
        if (aspect().FIELD_State.get() == ActiveInventionState.IDLE)
            doUnsubscribe();
    }

    private void onFieldUpdate() {
        wasUpdated = true;
    }

}
