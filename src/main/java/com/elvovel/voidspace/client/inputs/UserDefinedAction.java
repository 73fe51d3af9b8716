/*
 * An Action whose command, optional confirmation prompt and per-target behaviour are supplied
 * through setters rather than subclass code. registerCommand builds a handler, creates a fresh
 * command from the supplier and registers the pair with the control setup. When the handler
 * executes, a yes/no popup can gate the run; the number of targets then selects the no-target,
 * single-target or multi-target callback, and any Throwable they raise is logged under the custom
 * name. paramCount is filled in from the most recently created command.
 */
package com.elvovel.voidspace.client.inputs;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.util.Log;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandHandler;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams;
import com.elvovel.html5engine.client.framework.inputs.H5EControlSetup;
import com.elvovel.networking.framework.inputs.TargetProvider;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.ActionCommandHandler;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TargetIconMapper;
import com.elvovel.networking.framework.types.TargetWatcherCollection;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.services.PopupService;

import java.util.Collection;
import java.util.List;

public class UserDefinedAction<C extends H5ECommand> extends Action<C> {

    /**
     * When set, it is returned as the name and, prefixed with "CUSTOM_", as the full name; when
     * null, both fall back to the superclass.
     */
    private String customName;
    /**
     * Null until newCommand runs; getParamCount creates a command just to fill it.
     */
    private Integer paramCount = null;
    /**
     * Preferred for two or more targets; when null, the single-target callback runs once per
     * target instead.
     */
    private CommandCallback<Collection<UPObjectReference>> multipleTargetCallback;
    private CommandCallback<UPObjectReference> singleTargetCallback;
    /**
     * Whether this is set alone decides isAllowNoTargetExecution.
     */
    private NoTargetCommandCallback noTargetCommandCallback;
    /**
     * The popup is shown only when both title and description are non-null.
     */
    private String confirmTitle = null;
    private List<String> confirmDescription = null;

    private final H5ECommandSupplier<C> commandSupplier;

    protected UserDefinedAction(TargetProvider targetProvider, TargetIconMapper targetIconMapper,
            H5ECommandSupplier<C> commandSupplier) {
        super(targetProvider, targetIconMapper);
        this.commandSupplier = commandSupplier;
    }

    @Override
    public C registerCommand(H5EControlSetup setup, Callable1Args<Collection<UPObjectReference>> newTargetSetCallable,
            TargetWatcherCollection targetWatchers, Simulator simulator, Object targetParameter, String targetSetName) {
        // The handler captures the simulator, target parameter and set name before the command
        // exists.
        final H5ECommandHandler handler = getCommandHandler(simulator, newTargetSetCallable, targetWatchers,
                targetParameter, targetSetName);
        C command = newCommand();
        return setup.addCommandHandler(command, handler);
    }

    protected H5ECommandHandler getCommandHandler(Simulator simulator,
            Callable1Args<Collection<UPObjectReference>> newTargetSetCallable,
            TargetWatcherCollection targetWatcherCollection, Object targetParameter, String targetSetName) {
        // Resolved once per handler; get() is only called when a confirmation popup is needed.
        final ServiceProvider<PopupService> SERVICE_PopupService = ServiceProvider.forSimulator(simulator,
                PopupService.class);
        return new ActionCommandHandler(simulator, targetParameter, this, targetSetName, newTargetSetCallable,
                targetWatcherCollection) {
            @Override
            protected boolean isAllowNoTargetExecution() {
                return noTargetCommandCallback != null;
            }

            @Override
            protected void execute(H5ECommandParams currentParams, Collection<UPObjectReference> targets) {
                // Ask for confirmation first when a confirm message is set
                if (confirmTitle != null && confirmDescription != null) {
                    // doExecute runs only from the yes callback; null is passed for the other
                    // callback, so declining runs nothing.
                    SERVICE_PopupService.get().createYesNoPopup(confirmTitle, confirmDescription, () -> {
                        doExecute(currentParams, targets);
                    }, null);
                } else {
                    doExecute(currentParams, targets);
                }
            }

            private void doExecute(H5ECommandParams currentParams, Collection<UPObjectReference> targets) {

                try {
                    // Example: zero targets go to the no-target callback, one target to the
                    // single-target path, three targets to the multi-target path.
                    if (targets.size() == 0) {
                        callForNoTarget(simulator, currentParams);
                    } else if (targets.size() == 1) {
                        callForOneTarget(simulator, targets.iterator().next(), currentParams);
                    } else { // multiple
                        callForMultipleTargets(simulator, targets, currentParams);
                    }
                } catch (Throwable e) {
                    // Catching Throwable keeps a failing callback from escaping into command
                    // handling; the message uses customName even when it is null.
                    Log.error("Action '" + customName + "' failed to execute", e);
                }
            }
        };
    }

    protected C newCommand() {
        final C command = commandSupplier.get();
        // Each call overwrites paramCount with the latest command's argument count.
        paramCount = command.getNumArgs();
        return command;
    }

    private void callForNoTarget(Simulator simulator, H5ECommandParams params) {
        // A missing no-target callback is logged and ignored rather than thrown.
        if (noTargetCommandCallback == null) {
            Log.warn("This Action " + this + " doesn't have a no-target-callback. This is an unexpected error.");
            return;
        }

        final ActionExecutionContext context = getExecutionContext(simulator);
        // With no target, the callback runs in the context of the local controlled object.
        executeInAnyContext(simulator, simulator.getLocalControlledObject(),
                () -> noTargetCommandCallback.execute(context, params));
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    @Override
    public String getFullName() {
        if (customName != null)
            return "CUSTOM_" + customName;
        else
            return super.getFullName();
    }

    @Override
    public String getName() {
        if (customName != null)
            return customName;
        else
            return super.getName();
    }

    private void callForOneTarget(Simulator simulator, UPObjectReference target, H5ECommandParams params) {
        if (singleTargetCallback == null) {
            Log.warn("This Action " + this
                    + " doesn't have single-target-callback set up. Please use forSingleTargetDo of ActionBuilder to fix this error");
            return;
        }
        // A null target is skipped without logging, after the callback check.
        if (target == null) return;
        // Each call gets its own ActionExecutionContext.
        final ActionExecutionContext context = getExecutionContext(simulator);
        executeInAnyContext(simulator, target, () -> singleTargetCallback.execute(context, target, params));
    }

    private ActionExecutionContext getExecutionContext(Simulator simulator) {
        return new ActionExecutionContext(simulator);
    }

    private void callForMultipleTargets(Simulator simulator, Collection<UPObjectReference> targets,
            H5ECommandParams params) {
        // The first target in iteration order decides whose context the multi-target callback runs
        // in; if it is null, nothing runs for any target.
        UPObjectReference sourceObject = targets.iterator().next();
        if (sourceObject == null) {
            return;
        }

        if (multipleTargetCallback != null) {
            executeInAnyContext(simulator, sourceObject,
                    () -> multipleTargetCallback.execute(getExecutionContext(simulator), targets, params));

        } else if (singleTargetCallback != null) {
            // Fallback: each target goes through callForOneTarget, so nulls are skipped and each
            // gets its own context.
            for (UPObjectReference ref : targets) {
                callForOneTarget(simulator, ref, params);
            }
        } else {
            Log.warn("This Action " + this
                    + " doesn't know how to handle multiple targets. Please use forMultipleTargetsDo of ActionBuilder to fix this error");
        }
    }

    @Override
    public void setDebug(boolean value) {
        // Only delegates to the superclass.
        super.setDebug(value);
    }

    @Override
    public int getParamCount() {
        // Lazily creates a command the first time the count is asked for before any registration.
        if (paramCount == null) newCommand();
        return paramCount;
    }

    void addTargetSet(String name, TargetProvider provider, TargetIconMapper iconMapper) {
        // Package-private access to registerTargetSet for code in this package.
        registerTargetSet(name, provider, iconMapper);
    }

    public void setSingleTargetCallback(CommandCallback<UPObjectReference> singleTargetCallback) {
        this.singleTargetCallback = singleTargetCallback;
    }

    public void setNoTargetCommandCallback(NoTargetCommandCallback noTargetCommandCallback) {
        this.noTargetCommandCallback = noTargetCommandCallback;
    }

    public void setMultipleTargetCallback(CommandCallback<Collection<UPObjectReference>> multipleTargetCallback) {
        this.multipleTargetCallback = multipleTargetCallback;
    }

    public void setConfirmMessage(String title, List<String> description) {
        // Passing null for either value turns the confirmation popup off.
        this.confirmTitle = title;
        this.confirmDescription = description;

    }

    /**
     * Performs no checks; an action with no callbacks passes.
     */
    public void checkValidity() {
    }

}
