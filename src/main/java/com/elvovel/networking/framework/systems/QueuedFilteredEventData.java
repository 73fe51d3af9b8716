/*
 * Stores queued events in ArrayList buckets, so an event added twice to a tick is kept and
 * delivered twice, in insertion order.
 */
package com.elvovel.networking.framework.systems;

import com.elvovel.networking.framework.systems.events.QueuedSystemEvent;
import com.elvovel.networking.framework.types.Simulator;

import java.util.ArrayList;
import java.util.Collection;

public class QueuedFilteredEventData<T extends QueuedSystemEvent<T>> extends FilteredEventDataBase<T>
{
    QueuedFilteredEventData(Filter<T> filter, Simulator simulator)
    {
        super(filter, simulator);
    }
    
    @Override
    protected Collection<T> createCollection(){
        return new ArrayList<>();
    }
}
