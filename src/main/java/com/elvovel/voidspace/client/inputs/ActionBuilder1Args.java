/*
 * Narrows ActionBuilder to one-argument commands. Inherited setters are overridden only so they
 * return ActionBuilder1Args, which keeps the on/off helpers available further along a chain.
 * confirmBeforeAction is not overridden, so calling it returns the base type. The on/off helpers
 * all go through forSingleTargetDoOnOff, which reads the command's first parameter as a Boolean.
 * They pass it on to a callback, a network event or a running event.
 */
package com.elvovel.voidspace.client.inputs;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand1Args;
import com.elvovel.networking.framework.Permission;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.RunningEventType0Args;
import com.elvovel.networking.framework.types.RunningEventType1Args;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.Collection;

public class ActionBuilder1Args<A1> extends ActionBuilder<H5ECommand1Args<A1>> {

    ActionBuilder1Args(UserDefinedAction<H5ECommand1Args<A1>> action) {
        super(action);
    }

    public ActionBuilder1Args<A1> withStandaloneRegistration(String id) {
        super.withStandaloneRegistration(id);
        return this;
    }

    public ActionBuilder1Args<A1> withCustomTargetSet(String name, Callable1Args<TargetSetBuilder> callback) {
        super.withCustomTargetSet(name, callback);
        return this;
    }

    public ActionBuilder1Args<A1> withDebugMode() {
        super.withDebugMode();
        return this;
    }

    /**
     * The first command parameter is cast to Boolean before the callback runs, so this helper
     * expects a command whose argument is a Boolean flag whatever A1 is declared as; for example,
     * parameters [true] call execute with true.
     */
    public ActionBuilder1Args<A1> forSingleTargetDoOnOff(CommandCallback1Arg<UPObjectReference, Boolean> commandCallback1Arg) {
        return forSingleTargetDo((context, target, params) ->
                commandCallback1Arg.execute(context, target, (Boolean) params.getParameters()[0])
        );
    }

    /**
     * The flag read by forSingleTargetDoOnOff becomes the Boolean argument of the network event
     * fired at the target.
     */
    public ActionBuilder1Args<A1> forSingleTargetEmitOnOffEvent(NetworkEventType1Args<Boolean> eventType) {
        return forSingleTargetDoOnOff((context, target, param) ->
                context.fireEvent(target, eventType, param));
    }

    /**
     * With a running event that takes no arguments of its own, the flag is passed as its on/off
     * state.
     */
    public ActionBuilder1Args<A1> forSingleTargetEmitOnOffRunningEvent(RunningEventType0Args eventType) {
        return forSingleTargetDoOnOff((context, target, param) ->
                context.triggerRunningEvent(target, eventType, param));
    }

    /**
     * The flag is passed twice, once as the running event's on/off state and once as its Boolean
     * argument: a parameter of false gives triggerRunningEvent(target, eventType, false, false).
     */
    public ActionBuilder1Args<A1> forSingleTargetEmitOnOffRunningEvent(RunningEventType1Args<Boolean> eventType) {
        return forSingleTargetDoOnOff((context, target, state) ->
                context.triggerRunningEvent(target, eventType, state, state));
    }

    public ActionBuilder1Args<A1> forNoTargetDo(NoTargetCommandCallback action) {
        super.forNoTargetDo(action);
        return this;
    }

    public ActionBuilder1Args<A1> forSingleTargetDo(CommandCallback<UPObjectReference> action) {
        super.forSingleTargetDo(action);
        return this;
    }

    public ActionBuilder1Args<A1> withNameAndDescription(String name, String description) {
        super.withNameAndDescription(name, description);
        return this;
    }

    public ActionBuilder1Args<A1> forSingleTargetEmit(NetworkEventType0Args eventType) {
        super.forSingleTargetEmit(eventType);
        return this;
    }

    public ActionBuilder1Args<A1> forMultipleTargetsDo(CommandCallback<Collection<UPObjectReference>> action) {
        super.forMultipleTargetsDo(action);
        return this;
    }

    public ActionBuilder1Args<A1> requiresPermission(Permission permission) {
        super.requiresPermission(permission);
        return this;
    }

    public Action<H5ECommand1Args<A1>> build() {
        return super.build();
    }

}
