/*
 * Holds the durations and object counts for one cell load and renders them as a single line of
 * text.
 */
package com.elvovel.database.framework.server.commands;

import java.text.NumberFormat;

public class ServerCellTimings {
    /**
     * The three durations are doubles with no unit fixed here, and toString prints each with
     * exactly four decimal places.
     */
    public double cellGen;
    public double snapshotRemoval;
    public double snapshotFetch;

    /**
     * The counts are plain ints, printed without a formatter, so they never get grouping
     * separators.
     */
    public int numGeneratedRootObjects;
    public int numGeneratedTrackerObjects;
    public int numRemovedSnapshotObjects;
    public int numFetchedSnapshotObjects;
    public int numDeletedSnapshotObjects;

    @Override
    public String toString() {
        // A new formatter for the default locale is made on each call, so grouping and decimal
        // separators follow the JVM locale and no formatter state is shared between calls.
        NumberFormat nf = NumberFormat.getNumberInstance();
        // Setting both the minimum and the maximum to four fixes the scale. In an English locale,
        // 1.5 prints as 1.5000 and 1234.56789 rounds to 1,234.5679.
        nf.setMinimumFractionDigits(4);
        nf.setMaximumFractionDigits(4);
        return "Cell-Load timings: " +
                "cellGen=" + nf.format(cellGen) +
                ", snapshotRemoval=" + nf.format(snapshotRemoval) +
                ", snapshotFetch=" + nf.format(snapshotFetch) +
                ", numGeneratedRootObjects=" + numGeneratedRootObjects +
                ", numGeneratedTrackerObjects=" + numGeneratedTrackerObjects +
                ", numRemovedSnapshotObjects=" + numRemovedSnapshotObjects +
                ", numFetchedSnapshotObjects=" + numFetchedSnapshotObjects +
                ", numDeletedSnapshotObjects=" + numDeletedSnapshotObjects;
    }
}
