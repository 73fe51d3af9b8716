/*
 * Builds a named point-distribution configuration from an embedded entity, creating one
 * GEFUserDistributionValueConfiguration per listed affector against the same construct definition.
 * Any affector that fails to build aborts the whole configuration with that affector's exception.
 */
package com.elvovel.gef.elements.impl;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.elvovel.gef.db.GEFConstructDef;
import com.elvovel.gefcommon.shared.elements.DistributedFieldConfiguration;
import com.elvovel.gefcommon.shared.elements.UserFieldDistributionConfiguration;

import java.util.ArrayList;
import java.util.List;

public class GEFUserDistributionValuesConfiguration implements UserFieldDistributionConfiguration {
    String name;
    List<DistributedFieldConfiguration> fieldConfigurations;
    Double totalPoints;

    public GEFUserDistributionValuesConfiguration(EmbeddedEntity entity, GEFConstructDef constructDef) {
        name = (String) entity.getProperty("name");
        fieldConfigurations = new ArrayList<>();

        List<EmbeddedEntity> affectors = (List) entity.getProperty("distributionAffectors");
        // totalPoints is the largest maxPoints among the affectors, not their sum. Affectors with
        // 10 and 25 give 25; with an empty affector list it stays 0.0.
        totalPoints = 0.0;
        for (EmbeddedEntity affector : affectors) {
            GEFUserDistributionValueConfiguration config = new GEFUserDistributionValueConfiguration(affector, constructDef);
            fieldConfigurations.add(config);
            if (config.getMaxPoints() > totalPoints) {
                totalPoints = config.getMaxPoints();
            }
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Double getTotalPoints() {
        return totalPoints;
    }

    @Override
    public List<? extends DistributedFieldConfiguration> getFieldConfigurations() {
        return fieldConfigurations;
    }


}
