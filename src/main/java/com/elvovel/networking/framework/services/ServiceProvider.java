/*
 * Resolves a service lazily from whatever simulator a supplier yields, then caches the first
 * instance found. The static factories differ only in how the simulator supplier is built: from an
 * aspect, a service, a service finder, a graphic component, a fixed simulator or a simulator
 * finder. forStatic is the exception: it presets the service and supplies no simulator.
 */
package com.elvovel.networking.framework.services;

import com.elvovel.common.shared.callable.ReturningCallable0Args;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPGraphicComponent;

/**
 * Used by service-dependent constructs to obtain a reference to a Service on the fly
 * without having to needlessly cache services.
 * <p>
 * T is the resulting service that the provider returns.
 */
public class ServiceProvider<T extends Service> {

    public final Class<T> serviceClass;
    /**
     * Stays null until a lookup succeeds; after that, get never consults the simulator again, so a
     * later rebind in ServiceConfiguration is not seen.
     */
    private T service;

    private final ReturningCallable0Args<Simulator> simulatorProvider;

    private ServiceProvider(ReturningCallable0Args<Simulator> simulatorProvider, Class<T> serviceClass) {
        this.simulatorProvider = simulatorProvider;
        this.serviceClass = serviceClass;
    }

    public static <T extends Service> ServiceProvider<T> forAspect(UPAspect aspect, Class<T> serviceClass) {
        Dev.checkNotNull(aspect);
        return new ServiceProvider<>(aspect::getSimulator, serviceClass);
    }

    public static <T extends Service> ServiceProvider<T> forService(Service callingService, Class<T> serviceClass) {
        return new ServiceProvider<>(() -> callingService.simulator, serviceClass);
    }

    public static <T extends Service> ServiceProvider<T> forServiceFinder(ReturningCallable0Args<Service> callingService, Class<T> serviceClass) {
        // The finder is called on each lookup, not when the provider is built, so which service it
        // returns can still change until the first successful get.
        return new ServiceProvider<>(() -> callingService.call().simulator, serviceClass);
    }

    public static <T extends Service> ServiceProvider<T> forSimulator(Simulator simulator, Class<T> serviceClass) {
        return new ServiceProvider<>(() -> simulator, serviceClass);
    }

    public static <T extends Service> ServiceProvider<T> forGraphicComponent(UPGraphicComponent component, Class<T> serviceClass) {
        return new ServiceProvider<>(component::simulator, serviceClass);
    }

    public static <T extends Service> ServiceProvider<T> forSimulatorFinder(ReturningCallable0Args<Simulator> simulatorFinder, Class<T> serviceClass) {
        return new ServiceProvider<>(simulatorFinder, serviceClass);
    }

    /**
     * For static services only!
     */
    public static <T extends Service> ServiceProvider<T> forStatic(T service) {
        // No supplier and no class are set; when the preset service is non-null, get returns it
        // without touching either.
        ServiceProvider<T> serviceProvider = new ServiceProvider<>(null, null);
        serviceProvider.service = service;
        return serviceProvider;
    }

    /**
     * A failed lookup throws RuntimeException and leaves service null, so the next call tries
     * again. For example, get before the service is bound fails, while get after binding resolves
     * the service and caches it.
     */
    public T get() {
        if (service == null) {
            Simulator simulator = getSimulator();
            if (simulator == null) {
                throw new RuntimeException("Simulator for " + serviceClass.getCanonicalName() + " not found.");
            }

            service = getSimulator().getServiceConfiguration().getBinding(serviceClass);

            if (service == null) {
                throw new RuntimeException("Service not found: " + serviceClass.getCanonicalName());
            }
        }

        return service;
    }

    private Simulator getSimulator() {
        return simulatorProvider.call();
    }
}
