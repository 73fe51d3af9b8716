package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.services.ServiceAccessHelper;

@SuppressWarnings({"unused", "ClassWithoutLogger"})
public abstract class UPServiceGraphicComponent<S extends Service> extends UPGraphicComponent {

    protected final S service;

    // The simulator comes from the service itself, so this component always works against the same
    // simulator the service runs on.
    public UPServiceGraphicComponent(S service) {
        this.service = service;
        this.simulator = ServiceAccessHelper.getSimulator(service);
        setSimulator(this.simulator);
    }

    @Override
    public boolean callMonitor(MonitorSubscription subscription) {
        subscription.callable.call();
        return true;
    }

    // Enters a read-only source context for the aspect's object at the current tick and leaves it
    // entered on return; nothing here exits it.
    public <A extends UPAspect<A>> A enterReadonlySourceContext(UPAspectReference<A> aspectReference) {
        A aspect = TypeAccessHelper.getAspect(aspectReference, simulator);
        simulator.getContext().enterSource(aspect.getObject(), aspect.getObject(), simulator.getCurrentTick(), true);
        return aspect;
    }

    // The aspect overloads enter the source of the aspect's object reference and pass the aspect
    // reference itself as the second argument.
    @Override
    public <A extends UPAspect> void inReadOnlyContext(UPAspectReference<A> aspectReference, Callable1Args<A> operation) {
        if (simulator.getContext().isInContext()) {
            // If the service has already entered an execution context, there's no sense in entering another one,
            // so we can just pass-through the execution to the default implementation
            super.inReadOnlyContext(aspectReference, operation);
        } else {
            // If the service has not dedicated this thread to a specific execution context yet, 
            // then we can do it
            simulator.getContext().executeInSource(aspectReference.getObjectReference(), aspectReference, simulator.getCurrentTick(), true, operation);
        }
    }

    @Override
    public void inReadOnlyContext(UPObjectReference objectReference, Callable1Args<UPObject> operation) {
        if (simulator.getContext().isInContext()) {
            // If the service has already entered an execution context, there's no sense in entering another one,
            // so we can just pass-through the execution to the default implementation
            super.inReadOnlyContext(objectReference, operation);
        } else {
            // If the service has not dedicated this thread to a specific execution context yet, 
            // then we can do it
            simulator.getContext().executeInSource(objectReference, objectReference, simulator.getCurrentTick(), true, operation);
        }
    }

    // Same rule as the non-returning overloads: reuse an existing context, otherwise enter one
    // just for this call and return the operation's result.
    @Override
    protected <A extends UPAspect, R> R inReturningReadOnlyContext(UPAspectReference<A> aspectReference, ReturningCallable1Args<R, A> operation) {
        if (simulator.getContext().isInContext()) {
            // If the service has already entered an execution context, there's no sense in entering another one,
            // so we can just pass-through the execution to the default implementation
            return super.inReturningReadOnlyContext(aspectReference, operation);
        } else {
            // If the service has not dedicated this thread to a specific execution context yet, 
            // then we can do it
            return simulator.getContext().executeInSource(aspectReference.getObjectReference(), aspectReference, simulator.getCurrentTick(), true, operation);
        }
    }

    @Override
    protected <R> R inReturningReadOnlyContext(UPObjectReference objectReference, ReturningCallable1Args<R, UPObject> operation) {
        if (simulator.getContext().isInContext()) {
            // If the service has already entered an execution context, there's no sense in entering another one,
            // so we can just pass-through the execution to the default implementation
            return super.inReturningReadOnlyContext(objectReference, operation);
        } else {
            // If the service has not dedicated this thread to a specific execution context yet, 
            // then we can do it
            return simulator.getContext().executeInSource(objectReference, objectReference, simulator.getCurrentTick(), true, operation);
        }
    }

}
