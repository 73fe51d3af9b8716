package com.elvovel.voidspace.nogwt;

import com.elvovel.networking.framework.utils.PlatformSpecificInstanceFactory;

import java.util.SortedSet;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Creates instances for the client or server config if we're in a NON-GWT project that wants to use some client / server
 * constructs.
 */
public class JavaInstanceFactory extends PlatformSpecificInstanceFactory {

    /**
     * ConcurrentSkipListSet gives a sorted set that several threads can read and change without
     * outside locking.
     */
    @Override
    public <T> SortedSet<T> createConcurrentSortedSet() {
        return new ConcurrentSkipListSet<>();
    }

}
