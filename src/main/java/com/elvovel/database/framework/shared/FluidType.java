/*
 * Read-only view of a fluid type: its name and its mass per litre.
 */
package com.elvovel.database.framework.shared;

public interface FluidType {
    String getName();
    float getMassPerL();
}
