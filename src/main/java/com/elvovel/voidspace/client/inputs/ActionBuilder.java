/*
 * Collects an action's settings into a single UserDefinedAction and hands it out as an Action once
 * build has run its validity check. The static factories run a caller callback on a fresh
 * TargetSetBuilder to get the default target provider and icon mapper. They then fix the command
 * type through the supplier given to UserDefinedAction, returning a plain builder for zero
 * arguments or a typed subclass for one or two. Each instance method forwards one setting to the
 * shared action and returns this so calls chain. build returns that same action object the builder
 * has been configuring.
 */
package com.elvovel.voidspace.client.inputs;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand1Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand2Args;
import com.elvovel.networking.framework.Permission;
import com.elvovel.networking.framework.inputs.TargetProvider;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.ActionDescription;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.TargetIconMapper;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.Collection;
import java.util.List;

public class ActionBuilder<C extends H5ECommand> {

    /**
     * The one action that every setter here and in the subclasses writes to; subclasses reach it
     * only through the super calls.
     */
    private final UserDefinedAction<C> action;

    /**
     * Package-private, so outside code obtains builders only through the static factories; a null
     * action is checked with Dev.checkNotNull.
     */
    ActionBuilder(UserDefinedAction<C> action) {
        Dev.checkNotNull(action);
        this.action = action;
    }

    /**
     * The supplier chooses which command class the action produces; the only caller passes
     * H5ECommand0Args::new.
     */
    private static <C extends H5ECommand> ActionBuilder<C> create0ArgsBuilder(TargetProvider targetProvider,
                                                                              TargetIconMapper defaultIcon,
                                                                              H5ECommandSupplier<C> commandSupplier) {
        UserDefinedAction<C> action = new UserDefinedAction<>(targetProvider, defaultIcon, commandSupplier);
        return new ActionBuilder<>(action);
    }

    /**
     * The supplier is fixed to the two-argument command constructor, and the result is wrapped in
     * ActionBuilder2Args so chained calls keep its typed helpers.
     */
    private static <A1, A2> ActionBuilder2Args<A1, A2> create2ArgsBuilder(TargetProvider targetProvider,
                                                                          TargetIconMapper defaultIcon) {
        UserDefinedAction<H5ECommand2Args<A1, A2>> action =
                new UserDefinedAction<>(targetProvider, defaultIcon, H5ECommand2Args::new);
        return new ActionBuilder2Args<>(action);
    }

    /**
     * Same as the two-argument factory but for H5ECommand1Args, wrapped in ActionBuilder1Args.
     */
    private static <A1> ActionBuilder1Args<A1> create1ArgsBuilder(TargetProvider targetProvider,
                                                                  TargetIconMapper defaultIcon) {
        UserDefinedAction<H5ECommand1Args<A1>> action =
                new UserDefinedAction<>(targetProvider, defaultIcon, H5ECommand1Args::new);
        return new ActionBuilder1Args<>(action);
    }

    public static ActionBuilder<H5ECommand0Args> withDefaultTargetSet0Args(Callable1Args<TargetSetBuilder> callback) {
        TargetSetBuilder builder = new TargetSetBuilder();
        // The callback must run before the construct calls below, so the provider and mapper are
        // built from the target set it has just described.
        callback.call(builder);
        return create0ArgsBuilder(builder.constructTargetProvider(),
                builder.constructIconMapper(),
                H5ECommand0Args::new);
    }

    public static <A1> ActionBuilder1Args<A1> withDefaultTargetSet1Args(Callable1Args<TargetSetBuilder> callback) {
        TargetSetBuilder builder = new TargetSetBuilder();
        callback.call(builder);
        return create1ArgsBuilder(builder.constructTargetProvider(), builder.constructIconMapper());
    }

    public static <A1, A2> ActionBuilder2Args<A1, A2> withDefaultTargetSet2Args(Callable1Args<TargetSetBuilder> callback) {
        TargetSetBuilder builder = new TargetSetBuilder();
        callback.call(builder);
        return create2ArgsBuilder(builder.constructTargetProvider(), builder.constructIconMapper());
    }

    /**
     * The id is stored on the action as its custom name.
     */
    public ActionBuilder<C> withStandaloneRegistration(String id) {
        action.setCustomName(id);
        return this;
    }

    public ActionBuilder<C> withCustomTargetSet(String name, Callable1Args<TargetSetBuilder> callback) {
        TargetSetBuilder builder = new TargetSetBuilder();
        callback.call(builder);
        // A custom target set must come with an icon mapper, which is checked here; the
        // default-set factories pass their mapper on without this check.
        TargetIconMapper mapper = builder.constructIconMapper();
        Dev.checkNotNull(mapper, "Targets to icon mapping interface must be set up for custom target set");
        action.addTargetSet(name, builder.constructTargetProvider(), mapper);
        return this;
    }
    public ActionBuilder<C> withNameAndDescription(String name, String description) {
        action.setHumanMetadata(new ActionDescription(name, description));
        return this;
    }

    public ActionBuilder<C> withDebugMode() {
        action.setDebug(true);
        return this;
    }

    /**
     * The parameter shadows the field, which is why the field is reached through this.
     */
    public ActionBuilder<C> forNoTargetDo(NoTargetCommandCallback action) {
        this.action.setNoTargetCommandCallback(action);
        return this;
    }

    public ActionBuilder<C> forSingleTargetDo(CommandCallback<UPObjectReference> action) {
        this.action.setSingleTargetCallback(action);
        return this;
    }

    /**
     * The event is wrapped as a single-target callback that ignores the command parameters; it is
     * passed to the same setter that forSingleTargetDo uses.
     */
    public ActionBuilder<C> forSingleTargetEmit(NetworkEventType0Args eventType) {
        action.setSingleTargetCallback((simulator, target, params) ->
                simulator.fireEvent(target, eventType));
        return this;
    }

    public ActionBuilder<C> forMultipleTargetsDo(CommandCallback<Collection<UPObjectReference>> action) {
        this.action.setMultipleTargetCallback(action);
        return this;
    }

    public ActionBuilder<C> requiresPermission(Permission permission) {
        action.setRequiredPermission(permission);
        return this;
    }

    public ActionBuilder<C> confirmBeforeAction(String title, List<String> description) {
        action.setConfirmMessage(title, description);
        return this;
    }

    /**
     * Validity is checked only here, so the individual setters may be called in any order before
     * it.
     */
    public Action<C> build() {
        action.checkValidity();
        return action;
    }

}
