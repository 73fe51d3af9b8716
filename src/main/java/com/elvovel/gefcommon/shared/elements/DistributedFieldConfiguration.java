/*
 * Getter-only view of one distributed field: display text plus bounds on its base value,
 * multiplier and points.
 */
package com.elvovel.gefcommon.shared.elements;

public interface DistributedFieldConfiguration {
    String getFieldName();

    String getDisplayName();

    String getDescription();

    String getIcon();

    Double getBaseMinValue();

    Double getBaseMaxValue();

    Double getMultiplierMinValue();

    Double getMultiplierMaxValue();

    Double getMaxPoints();
}
