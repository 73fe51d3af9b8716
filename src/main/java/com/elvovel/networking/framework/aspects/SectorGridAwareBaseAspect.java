/*
 * Provides an abstract base for aspects that name the sector grid buckets they belong to. Two
 * bucket name constants are provided, and each subclass returns its own array of bucket names.
 */
package com.elvovel.networking.framework.aspects;

import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;

public abstract class SectorGridAwareBaseAspect<T extends SectorGridAwareBaseAspect<T>> extends UPAspect<T> {

    public static final String GRID_BUCKET_All = "ALL",
            GRID_BUCKET_AlertReceiver = "ALERT_RECEIVER";

    public SectorGridAwareBaseAspect(Simulator simulator) {
        super(simulator);
    }

    public abstract String[] getSectorGridBuckets();
}
