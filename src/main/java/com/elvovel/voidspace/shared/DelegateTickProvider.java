package com.elvovel.voidspace.shared;

/** Provides a means to get and set a tick delegate.
 */
public interface DelegateTickProvider {

    public void setTick(int clientSideTick);
    public int getTick();
    /**
     * What getTick returns after this call is up to each implementation.
     */
    public void clearTick();
}
