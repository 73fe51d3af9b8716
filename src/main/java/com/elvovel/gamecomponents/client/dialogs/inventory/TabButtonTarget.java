package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.hooks.Hook;
import com.elvovel.common.shared.hooks.Hooks;

/**
 * Drop target on an inventory tab button: holding an item over the tab starts a countdown (run by
 * whoever ticks, through the hooks) after which the tab opens, so items can be dragged into
 * another tab. Leaving the button aborts the countdown. The tab itself never takes the drop.
 */
public class TabButtonTarget extends DragAndDrop.Target {
    public static final Hook<Callable1Args<TabButtonTarget>> HOOK_BeginTabCountdown = Hooks.createHook1Args();
    public static final Hook<Callable0Args> HOOK_TabCountdownAborted = Hooks.createHook0Args();
    public static final Hook<Callable1Args<TabButtonTarget>> HOOK_OnFinishedTabCountdown = Hooks.createHook1Args();

    private final Callable0Args openTab;
    private boolean counting;
    private final Callable1Args<TabButtonTarget> finishedListener = this::onFinishedCountdown;

    public TabButtonTarget(Actor tabButton, Callable0Args openTab) {
        super(tabButton);
        this.openTab = openTab;
        Hooks.subscribe(HOOK_OnFinishedTabCountdown, finishedListener);
    }

    @Override
    public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
        if (!counting && payload instanceof ItemPayload) {
            counting = true;
            Hooks.call(HOOK_BeginTabCountdown, this);
        }
        return false;
    }

    @Override
    public void reset(DragAndDrop.Source source, DragAndDrop.Payload payload) {
        if (counting) {
            counting = false;
            Hooks.call(HOOK_TabCountdownAborted);
        }
    }

    @Override
    public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
    }

    private void onFinishedCountdown(TabButtonTarget target) {
        if (target != this || !counting) return;
        counting = false;
        openTab.call();
    }

    /**
     * Stops listening for the countdown; call when the tab goes away.
     */
    public void dispose() {
        Hooks.unsubscribe(HOOK_OnFinishedTabCountdown, finishedListener);
    }
}
