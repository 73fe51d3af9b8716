/*
 * Stores single-processing events in LinkedHashSet buckets, so an event equal to one already in a
 * tick's bucket is not added again, and insertion order is kept.
 */
package com.elvovel.networking.framework.systems;

import com.elvovel.networking.framework.systems.events.SingleProcessingSystemEvent;
import com.elvovel.networking.framework.types.Simulator;

import java.util.Collection;
import java.util.LinkedHashSet;

public class SingleProcessingFilteredEventData<T extends SingleProcessingSystemEvent<T>> extends FilteredEventDataBase<T>
{
    SingleProcessingFilteredEventData(Filter<T> filter, Simulator simulator)
    {
        super(filter, simulator);
    }
    
    @Override
    protected Collection<T> createCollection()
    {
        return new LinkedHashSet<>();
    }
}
