/*
 * Holds one Context built from the simulator passed to initializeProvider; getContext returns null
 * until that call.
 */
package com.elvovel.networking.framework.types;

public class SimpleContextProvider implements ContextProvider {

    private Context context;

    @Override
    public void initializeProvider(Simulator simulator) {
        this.context = new Context(simulator);
    }

    @Override
    public Context getContext() {
        return context;
    }
}
