/*
 * Narrows ActionBuilder to two-argument commands whose first parameter is read as a Boolean on/off
 * flag and the second as a Float strength. Inherited setters are overridden only so they return
 * ActionBuilder2Args and keep these helpers in a chain. The three emit helpers all route through
 * forSingleTargetDoOnOffStrength. They differ only in which event receives the pair and how the
 * values are spread over its arguments.
 */
package com.elvovel.voidspace.client.inputs;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand2Args;
import com.elvovel.networking.framework.Permission;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.NetworkEventType2Args;
import com.elvovel.networking.framework.types.RunningEventType1Args;
import com.elvovel.networking.framework.types.RunningEventType2Args;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.Collection;

public class ActionBuilder2Args<A1,A2> extends ActionBuilder<H5ECommand2Args<A1,A2>> {

    ActionBuilder2Args(UserDefinedAction<H5ECommand2Args<A1,A2>> action) {
        super(action);
    }

    public ActionBuilder2Args<A1, A2> withStandaloneRegistration(String id) {
        super.withStandaloneRegistration(id);
        return this;
    }

    public ActionBuilder2Args<A1,A2> withCustomTargetSet(String name, Callable1Args<TargetSetBuilder> callback) {
        super.withCustomTargetSet(name, callback);
        return this;
    }

    public ActionBuilder2Args<A1, A2> withDebugMode() {
        super.withDebugMode();
        return this;
    }

    public ActionBuilder2Args<A1, A2> forNoTargetDo(NoTargetCommandCallback action) {
        super.forNoTargetDo(action);
        return this;
    }

    /**
     * The running event's own argument is a Float, so onOff serves as its state and strength as
     * its argument.
     */
    public ActionBuilder2Args<A1, A2> forSingleTargetDoOnOffStrengthEmitRunningEvent(RunningEventType1Args<Float> eventType) {
        return forSingleTargetDoOnOffStrength((context, target, onOff, strength) ->
                context.triggerRunningEvent(target, eventType, onOff, strength));
    }

    /**
     * onOff is passed both as the running event's state and as its first Boolean argument,
     * followed by strength; for parameters [true, 0.75f] the call is triggerRunningEvent(target,
     * eventType, true, true, 0.75f).
     */
    public ActionBuilder2Args<A1, A2> forSingleTargetDoOnOffStrengthEmitRunningEvent(RunningEventType2Args<Boolean,Float> eventType) {
        return forSingleTargetDoOnOffStrength((context, target, onOff, strength) ->
                context.triggerRunningEvent(target, eventType, onOff, onOff, strength));
    }

    /**
     * The network event receives the pair in parameter order, on/off first and strength second.
     */
    public ActionBuilder2Args<A1, A2> forSingleTargetDoOnOffStrengthEmitEvent(NetworkEventType2Args<Boolean, Float> eventType) {
        return forSingleTargetDoOnOffStrength((context, target, onOff, strength) ->
                context.fireEvent(target, eventType, onOff, strength));
    }

    /**
     * Parameter 0 is cast to Boolean and parameter 1 to Float, so the command must carry them in
     * that order; for parameters [false, 0.2f] the callback runs with onOff false and strength
     * 0.2f. The resulting callback is registered through the base forSingleTargetDo.
     */
    public ActionBuilder2Args<A1, A2> forSingleTargetDoOnOffStrength(CommandCallback2Arg<UPObjectReference, Boolean,Float> param) {
        super.forSingleTargetDo((context, target, params) -> {
            Boolean onOff = (Boolean) params.getParameters()[0];
            Float strength = (Float) params.getParameters()[1];
            param.execute(context, target, onOff, strength);
        });
        return this;
    }

    public ActionBuilder2Args<A1, A2> withNameAndDescription(String name, String description) {
        super.withNameAndDescription(name, description);
        return this;
    }

    public ActionBuilder2Args<A1, A2> forSingleTargetDo(CommandCallback<UPObjectReference> action) {
        super.forSingleTargetDo(action);
        return this;
    }

    public ActionBuilder2Args<A1, A2> forSingleTargetEmit(NetworkEventType0Args eventType) {
        super.forSingleTargetEmit(eventType);
        return this;
    }

    public ActionBuilder2Args<A1, A2> forMultipleTargetsDo(CommandCallback<Collection<UPObjectReference>> action) {
        super.forMultipleTargetsDo(action);
        return this;
    }

    public ActionBuilder2Args<A1, A2> requiresPermission(Permission permission) {
        super.requiresPermission(permission);
        return this;
    }

    /**
     * Delegates to the base build, so the same validity check runs before the action is returned.
     */
    public Action<H5ECommand2Args<A1, A2>> build() {
        return super.build();
    }

}
