/*
 * Input command handler that acts on an action's targets. It stores everything
 * Action.getTargetCollection needs and resolves the targets anew on every execute and on every
 * isValid check, then passes them to the subclass's execute. Each resolution also calls the
 * onTargetsUpdated callback and attaches a re-resolution to the watcher collection.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandHandler;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams;

import java.util.Collection;
import java.util.Collections;

public abstract class ActionCommandHandler extends H5ECommandHandler {

    private final Simulator simulator;
    private final Object targetParam;
    private final Action<?> action;
    private final String targetSetName;
    private final Callable1Args<Collection<UPObjectReference>> onTargetsUpdated;
    private final TargetWatcherCollection targetWatcherCollection;


    public ActionCommandHandler(Simulator simulator, Object targetParam, Action<?> action, String targetSetName,
                                Callable1Args<Collection<UPObjectReference>> onTargetsUpdated,
                                TargetWatcherCollection targetWatcherCollection) {
        this.simulator = simulator;
        this.targetParam = targetParam;
        this.action = action;
        this.targetSetName = targetSetName;
        this.onTargetsUpdated = onTargetsUpdated;
        this.targetWatcherCollection = targetWatcherCollection;
    }

    @Override
    public void execute(H5ECommandParams currentParams) {
        var targets = getTargets();
        execute(currentParams, targets);
    }

    protected Collection<UPObjectReference> getTargets() {
        var targets = action.getTargetCollection(targetSetName, targetWatcherCollection, onTargetsUpdated, simulator, targetParam);
        // Subclasses always receive a non-null collection, empty when the action yields null.
        if (targets == null) {
            return Collections.emptySet();
        }
        return targets;
    }

    protected abstract void execute(H5ECommandParams currentParams, Collection<UPObjectReference> targets);


    @Override
    public boolean isValid() {
        // Valid when the subclass allows running without targets. Otherwise the check resolves
        // targets, which also fires the callback and sets up the watchers again.
        return isAllowNoTargetExecution() || !getTargets().isEmpty();
    }

    protected abstract boolean isAllowNoTargetExecution();
}
