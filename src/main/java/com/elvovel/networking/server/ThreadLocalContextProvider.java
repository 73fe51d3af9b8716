/*
 * Gives each thread its own Context, created on that thread's first getContext call and bound to
 * the simulator passed to initializeProvider; initializeProvider must run before getContext.
 */
package com.elvovel.networking.server;

import com.elvovel.networking.framework.types.Context;
import com.elvovel.networking.framework.types.ContextProvider;
import com.elvovel.networking.framework.types.Simulator;

/**
 * A ContextProvider which uses ThreadLocals to keep one Context per thread.
 */
public class ThreadLocalContextProvider implements ContextProvider {
    private ThreadLocal<Context> contextThreadLocal;

    @Override
    public void initializeProvider(Simulator simulator) {
        contextThreadLocal = new ThreadLocal<Context>() {
            @Override
            protected Context initialValue() {
                // Each thread's Context keeps the simulator captured here, and calling
                // initializeProvider again replaces the ThreadLocal, so later calls get fresh
                // Contexts.
                return new Context(simulator);
            }
        };
    }

    @Override
    public Context getContext() {
        return contextThreadLocal.get();
    }

}
