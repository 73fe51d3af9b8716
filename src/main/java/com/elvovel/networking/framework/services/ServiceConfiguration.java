/*
 * Maps service classes to service instances for one simulator; a subclass fills the map in
 * initializeServices by calling bind. Binding also sorts each service into lifecycle lists
 * according to the interfaces it implements. For clearable services, binding subscribes the clear
 * method to the simulator's clear hook. Rebinding a class first undoes all of this for the
 * replaced instance, so the lists and subscriptions follow the current bindings.
 */
package com.elvovel.networking.framework.services;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.networking.framework.types.Simulator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ServiceConfiguration {

    private final Map<Class<? extends Service>, Service> serviceBindings = new HashMap<>();
    private final List<TickAwareService> tickAwareServices = new ArrayList<>();
    private final List<SimulatorInitializationAwareService> simulatorInitializationAwareServices = new ArrayList<>();
    private final List<ObjectInitializationAwareService> objectInitializationAwareServices = new ArrayList<>();
    /**
     * Stores the exact hook object per class, because unsubscribing needs that same object and a
     * newly evaluated method reference is a different one.
     */
    private final Map<Class<? extends Service>, Callable0Args> clearHooks = new HashMap<>();
    protected final Simulator simulator;

    public ServiceConfiguration(Simulator simulator) {
        this.simulator = simulator;
    }

    public abstract void initializeServices();

    @SuppressWarnings("unchecked")
    public <T extends Service> T getBinding(Class<T> serviceClass) {
        return (T) serviceBindings.get(serviceClass);
    }

    protected <T extends Service> void bind(Class<T> serviceClass, T service) {
        // put returns the previous instance, which is torn down before the new one is registered.
        // Binding the same instance again removes it and re-adds it, leaving one entry per list.
        Service oldService = serviceBindings.put(serviceClass, service);
        if (oldService != null) {
            if (oldService instanceof ClearableService) {
                Callable0Args oldHook = clearHooks.remove(serviceClass);
                if (oldHook != null) {
                    Hooks.unsubscribe(simulator.HOOK_Clear, oldHook);
                }
            }
            if (oldService instanceof TickAwareService) {
                tickAwareServices.remove(oldService);
            }
            if (oldService instanceof SimulatorInitializationAwareService) {
                simulatorInitializationAwareServices.remove(oldService);
            }
            if (oldService instanceof ObjectInitializationAwareService) {
                objectInitializationAwareServices.remove(oldService);
            }
        }

        if (service instanceof ClearableService) {
            Callable0Args hook = ((ClearableService) service)::clear;
            clearHooks.put(serviceClass, hook);
            Hooks.subscribe(simulator.HOOK_Clear, hook);
        }
        if (service instanceof TickAwareService) {
            tickAwareServices.add((TickAwareService) service);
        }
        if (service instanceof SimulatorInitializationAwareService) {
            simulatorInitializationAwareServices.add((SimulatorInitializationAwareService) service);
        }
        if (service instanceof ObjectInitializationAwareService) {
            objectInitializationAwareServices.add((ObjectInitializationAwareService) service);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends Service> void bind(T service) {
        bind((Class<T>) service.getClass(), service);
    }

    /**
     * Returns the live internal list, so later calls to bind change a list that callers already
     * hold.
     */
    public List<TickAwareService> getTickAwareServices() {
        return tickAwareServices;
    }

    public List<SimulatorInitializationAwareService> getSimulatorInitializationAwareServices() {
        return simulatorInitializationAwareServices;
    }

    public List<ObjectInitializationAwareService> getObjectInitializationAwareServices() {
        return objectInitializationAwareServices;
    }
}
