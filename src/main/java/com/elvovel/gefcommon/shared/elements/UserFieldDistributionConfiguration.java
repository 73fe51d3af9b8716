/*
 * A named distribution with a total point count and its field configurations.
 */
package com.elvovel.gefcommon.shared.elements;

import java.util.List;

public interface UserFieldDistributionConfiguration {
    String getName();

    Double getTotalPoints();

    List<? extends DistributedFieldConfiguration> getFieldConfigurations();
}
