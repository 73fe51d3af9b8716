/*
 * Client-side input manager that turns engine commands into network events and hands them to an
 * ActionEventHandler. addEventCommand and addRunningEventCommand attach handlers to a control
 * setup. When a command fires, its handler calls back into triggerEvent or triggerRunningEvent,
 * which pick a target, drop the event while input is ignored or the manager is disabled, and
 * forward it. It also owns the BindingListener and BindingManager, creating both during
 * construction, and caches one shared parameter translator per argument count.
 */
package com.elvovel.networking.framework.inputs;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand1Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand2Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand3Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator0Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator1Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator2Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator3Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams0Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams1Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams2Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams3Args;
import com.elvovel.html5engine.client.framework.inputs.H5EControlSetup;
import com.elvovel.html5engine.client.framework.inputs.H5EInputManager;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.types.NetworkEventType;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.NetworkEventType2Args;
import com.elvovel.networking.framework.types.NetworkEventType3Args;
import com.elvovel.networking.framework.types.RunningEventType;
import com.elvovel.networking.framework.types.RunningEventType1Args;
import com.elvovel.networking.framework.types.RunningEventType2Args;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;

public class InputManager extends H5EInputManager {

    static {
        // Runs once when the class is initialized, before any instance exists.
        UPUtils.clientSideOnly();
    }

    //if this is set, pretty much all events will be cancelled
    private boolean ignoresInput = false;

    /**
     * Receives every event that passes the checks in triggerEvent.
     */
    protected final ActionEventHandler actionHandler;

    /**
     * Used whenever an event is triggered with a null target, as both command handlers in this
     * package do.
     */
    protected UPObjectReference defaultTarget;

    //Store the command translators so they don't need to be re-created constantly
    private H5ECommandInputTranslator0Args translator0Args;
    private H5ECommandInputTranslator1Args translator1Args;
    private H5ECommandInputTranslator2Args translator2Args;
    private H5ECommandInputTranslator3Args translator3Args;

    private final BindingListener bindingListener;
    private final BindingManager bindingManager;

    public InputManager(H5EEngine graphicsEngine, ActionEventHandler actionHandler) {
        super(graphicsEngine);

        // Checked up front because every event that is not dropped is forwarded to it.
        Dev.checkNotNull(actionHandler);
        this.actionHandler = actionHandler;
        // Both helpers receive this while construction is still running; BindingManager's
        // constructor at once calls getControlSetup and activateControlSetup on it, which relies
        // on super() having already completed.
        bindingListener = new BindingListener(graphicsEngine, this);
        bindingManager = new BindingManager(graphicsEngine, this);
    }

    public void setIgnoresInput(boolean ignoresInput) {
        this.ignoresInput = ignoresInput;
    }

    public void setDefaultTarget(UPObjectReference eventTarget) {
        this.defaultTarget = eventTarget;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Add event commands
    // -----------------------------------------------------------------------------------------------------------------

    public <A1> void addEventCommand(H5EControlSetup controlSetup, H5ECommand0Args command, final NetworkEventType0Args eventType) {
        // Each registration gets its own handler; when the command executes, its parameters become
        // the event's parameters and the default target receives it.
        controlSetup.addCommandHandler(command, new EventCommandHandler(eventType, this));
    }

    public <A1> void addEventCommand(H5EControlSetup controlSetup, H5ECommand1Args<A1> command, final NetworkEventType1Args<A1> eventType) {
        controlSetup.addCommandHandler(command, new EventCommandHandler(eventType, this));
    }

    public <A1, A2> void addEventCommand(H5EControlSetup controlSetup, H5ECommand2Args<A1, A2> command, final NetworkEventType2Args<A1, A2> eventType) {
        controlSetup.addCommandHandler(command, new EventCommandHandler(eventType, this));
    }

    public <A1, A2, A3> void addEventCommand(H5EControlSetup controlSetup, H5ECommand3Args<A1, A2, A3> command, final NetworkEventType3Args<A1, A2, A3> eventType) {
        controlSetup.addCommandHandler(command, new EventCommandHandler(eventType, this));
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Add running event commands
    // -----------------------------------------------------------------------------------------------------------------

    public <A1> void addRunningEventCommand(H5EControlSetup controlSetup, H5ECommand2Args<Boolean, A1> command, final RunningEventType1Args<A1> eventType) {
        // The command's first Boolean argument is the start/stop flag; RunningEventCommandHandler
        // splits it off and passes the rest on as event parameters.
        controlSetup.addCommandHandler(command, new RunningEventCommandHandler(eventType, this));
    }

    public <A1, A2> void addRunningEventCommand(H5EControlSetup controlSetup, H5ECommand3Args<Boolean, A1, A2> command, final RunningEventType2Args<A1, A2> eventType) {
        controlSetup.addCommandHandler(command, new RunningEventCommandHandler(eventType, this));
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Trigger events
    // -----------------------------------------------------------------------------------------------------------------

    public void triggerEvent(UPObject target, NetworkEventType eventType, Object[] parameters) {
        // Plain events never control a running state, so both flags are false.
        triggerEvent(target, eventType, false, false, parameters);
    }

    public void triggerRunningEvent(UPObject target, RunningEventType eventType, boolean startRunning, Object[] parameters) {
        // Running events set controlRunning and carry the start or stop flag as startRunning.
        triggerEvent(target, (NetworkEventType) eventType, true, startRunning, parameters);
    }

    /**
     * Drops the event silently in three cases: events are being ignored, there is no target and no
     * default target, or the target reports itself invalid. Otherwise the object is reduced to its
     * reference before forwarding.
     */
    protected void triggerEvent(UPObject target, NetworkEventType eventType, boolean controlRunning, boolean startRunning, Object[] parameters) {
        if (ignoresEvents()) return;
        UPObjectReference targetRef;
        if (target == null) {
            if (defaultTarget == null) return;
            targetRef = defaultTarget;
        } else {
            if (!target.isValid()) return;
            targetRef = target.getReference();
        }
        actionHandler.triggerEvent(targetRef, eventType, controlRunning, startRunning, parameters);
    }

    private boolean ignoresEvents() {
        // True while the base manager is disabled or ignoresInput has been set, as BindingListener
        // does while capturing a binding.
        return !isEnabled() || ignoresInput;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Generate command translators
    // -----------------------------------------------------------------------------------------------------------------

    public <C extends H5ECommand0Args> H5ECommandInputTranslator0Args<C> generateSimpleCommandTranslator(C command) {
        // Created on first use and shared by all commands; the result does not depend on the
        // command passed.
        if (this.translator0Args == null) {
            this.translator0Args = (ignoredCommand) -> new H5ECommandParams0Args();
        }
        //noinspection unchecked
        return this.translator0Args;
    }

    public <C extends H5ECommand1Args<A1>, A1> H5ECommandInputTranslator1Args<A1, C> generateSimpleCommandTranslator(C command) {
        if (this.translator1Args == null) {
            // Packs the single input argument into the parameters object, e.g. (cmd, 5) yields
            // params holding 5.
            this.translator1Args = (ignoredCommand, arg1) -> new H5ECommandParams1Args<>(arg1);
        }
        //noinspection unchecked
        return this.translator1Args;
    }

    public <C extends H5ECommand2Args<A1, A2>, A1, A2> H5ECommandInputTranslator2Args<A1, A2, C> generateSimpleCommandTranslator(C command) {
        if (this.translator2Args == null) {
            // Example: (cmd, 3, "a") yields two-argument params holding 3 and "a", in that order.
            this.translator2Args = (ignoredCommand, arg1, arg2) -> new H5ECommandParams2Args<>(arg1, arg2);
        }
        //noinspection unchecked
        return this.translator2Args;
    }

    public <C extends H5ECommand3Args<A1, A2, A3>, A1, A2, A3> H5ECommandInputTranslator3Args<A1, A2, A3, C> generateSimpleCommandTranslator(C command) {
        if (this.translator3Args == null) {
            // Same pattern for three arguments, kept in input order.
            this.translator3Args = (ignoredCommand, arg1, arg2, arg3) -> new H5ECommandParams3Args<>(arg1, arg2, arg3);
        }
        //noinspection unchecked
        return this.translator3Args;
    }

    public BindingListener getBindingListener() {
        return bindingListener;
    }

    public BindingManager getBindingManager() {
        return bindingManager;
    }
}
