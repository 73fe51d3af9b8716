package com.elvovel.networking.framework.types;

/**
 * Provides the {@link Context} to work in.
 *
 * The {@link ContextProvider} has to be initialized with a {@link Simulator} in order to be usable.
 */
public interface ContextProvider {
  /**
   * Supplies the simulator that getContext depends on; call this before getContext.
   */
  public void initializeProvider(Simulator simulator);
  public Context getContext();
}
