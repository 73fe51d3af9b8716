/*
 * Used while target providers resolve their targets: reading the selection, the pre-selection or
 * the locally controlled object, or iterating slot or storage items, first adds the matching hook
 * or monitor to a shared TargetWatcherCollection and then runs the inherited behaviour. The
 * collection thus records which state the resolved targets depended on. IconMapperAdapter builds
 * one of these for each icon lookup from the simulator and watchers it receives.
 */
package com.elvovel.voidspace.client.inputs;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.hooks.Hook;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.aspects.StorageBaseAspect;
import com.elvovel.networking.framework.types.FieldMonitor;
import com.elvovel.networking.framework.types.LinkMonitor;
import com.elvovel.networking.framework.types.Monitor;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TargetWatcherCollection;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.services.SelectionService;

/**
 * Execution context used while resolving targets. Accessing the selection, the locally controlled object or slot
 * items registers the matching hooks and monitors with the target watcher collection.
 */
public class TargetResolutionContext extends ActionExecutionContext {

    /**
     * Supplied by the caller and only ever added to here, so several lookups can share one
     * collection.
     */
    private final TargetWatcherCollection targetWatcherCollection;

    public TargetResolutionContext(TargetWatcherCollection targetWatcherCollection, Simulator simulator) {
        super(simulator);
        this.targetWatcherCollection = targetWatcherCollection;
    }

    /* -- Overrides -- */

    @Deprecated
    @Override
    public Simulator getSimulator() {
        // Marked deprecated because reading through the raw simulator registers no watchers,
        // unlike the overridden accessors in this class.
        return super.getSimulator();
    }

    @Override
    public UPObjectReference getSelectedObject() {
        // The hook is added before reading, so hasAccessToSelectedObject in the base class also
        // registers it.
        add(SelectionService.HOOK_SelectionChanged);
        return super.getSelectedObject();
    }

    @Override
    public UPObjectReference getPreSelectedObject() {
        add(SelectionService.HOOK_PreSelectionChanged);
        return super.getPreSelectedObject();
    }

    /**
     * Public so provider code can register watchers for any other state it reads.
     */
    public void add(Hook<?> hook) {
        targetWatcherCollection.add(hook);
    }

    public void add(Monitor<?> monitor) {
        targetWatcherCollection.add(monitor);
    }

    public void add(LinkMonitor<?> monitor) {
        targetWatcherCollection.add(monitor);
    }

    public void add(FieldMonitor<?> monitor) {
        targetWatcherCollection.add(monitor);
    }

    @Override
    public <T extends SlotAspect<T, L>, L extends UPAspect> void iterateReadonlySlotItems(SlotAspect<T, L> container, Callable1Args<UPObject> callback) {
        // The container's item monitor is registered before iterating, so even an empty container
        // is watched for later additions.
        targetWatcherCollection.add(container.MONITOR_Items);
        super.iterateReadonlySlotItems(container, callback);
    }

    @Override
    public <T extends StorageBaseAspect<T>> void iterateReadonlySlotItems(StorageBaseAspect<T> container, Callable1Args<UPObject> callback) {
        targetWatcherCollection.add(container.MONITOR_Items);
        super.iterateReadonlySlotItems(container, callback);
    }

    @Override
    public <T extends StorageBaseAspect<T>> void iterateSlotItems(StorageBaseAspect<T> container, Callable1Args<UPObject> callback) {
        targetWatcherCollection.add(container.MONITOR_Items);
        super.iterateSlotItems(container, callback);
    }

    @Override
    public UPObjectReference getLocalControlledObject() {
        // The hook comes from getSimulator(), the deprecated accessor, which here still returns
        // the same simulator.
        add(getSimulator().HOOK_LocalControlObjectChanged);
        return super.getLocalControlledObject();
    }

}
