/*
 * Reads one user point-distribution affector from an embedded entity and combines it with the
 * construct definition. The affector names a destination field, and that field's value on the
 * construct definition must be a curve string. The curve is parsed through
 * RandomDistributionFactory to find the base value range, while the maximum points and the
 * multiplier bounds come straight from the affector. A non-string field and a curve that fails to
 * parse are both reported from the constructor as GEFContentDeveloperException.
 */
package com.elvovel.gef.elements.impl;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.Text;
import com.elvovel.gef.GEFContentDeveloperException;
import com.elvovel.gef.db.GEFConstructDef;
import com.elvovel.gefcommon.shared.elements.DistributedFieldConfiguration;
import com.elvovel.generators.shared.random.RandomDistribution;
import com.elvovel.generators.shared.random.RandomDistributionFactory;

public class GEFUserDistributionValueConfiguration implements DistributedFieldConfiguration {
    String fieldName;
    String displayName;
    String description;
    String icon;
    Double maxPoints;
    Double multiplierMinValue;
    Double multiplierMaxValue;
    Double baseMinValue;
    Double baseMaxValue;

    public GEFUserDistributionValueConfiguration(EmbeddedEntity entity, GEFConstructDef constructDef) {
        fieldName = (String) entity.getProperty("destinationFieldName");
        displayName = (String) entity.getProperty("name");
        // The description is stored as datastore Text, so it is unwrapped to a String; when the
        // property is absent the description is null.
        description = entity.getProperty("description") != null ? ((Text)entity.getProperty("description")).getValue() : null;
        icon = (String) entity.getProperty("icon");
        maxPoints = (Double) entity.getProperty("sourceFieldMaximumValue");
        multiplierMinValue = (Double) entity.getProperty("minimumMultiplier");
        multiplierMaxValue = (Double) entity.getProperty("maximumMultiplier");

        // The destination field name also serves as the property name for the curve on the
        // construct definition.
        Object curveObj = constructDef.getProperty(fieldName);
        // A null value also fails this check, and the message then reports its type as null.
        if (!(curveObj instanceof String)) {
            throw new GEFContentDeveloperException(String.format("The %s field is a %s type and needs to be a String formated as a curve. It's value is: %s", fieldName, curveObj != null ? curveObj.getClass().getSimpleName() : null, curveObj));
        }

        String curve = (String) curveObj;
        try {
            RandomDistribution distribution = RandomDistributionFactory.getInstance().getDistribution(curve);

            Double high = distribution.getMaxValue().doubleValue();
            Double low = distribution.getMinValue().doubleValue();

            // Min and max are sorted here, so a distribution that reports max 2 and min 5 still
            // gives a base range of 2 to 5.
            this.baseMinValue = Math.min(high, low);
            this.baseMaxValue = Math.max(high, low);
        } catch (Exception e) {
            throw new GEFContentDeveloperException("Failed to parse this curve function for distribution value config: " + curve + " - Error: " + e.getMessage(), e);
        }

    }

    @Override
    public String getFieldName() {
        return fieldName;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public Double getMaxPoints() {
        return maxPoints;
    }

    @Override
    public Double getBaseMinValue() {
        return baseMinValue;
    }

    @Override
    public Double getBaseMaxValue() {
        return baseMaxValue;
    }

    @Override
    public Double getMultiplierMinValue() {
        return multiplierMinValue;
    }

    @Override
    public Double getMultiplierMaxValue() {
        return multiplierMaxValue;
    }
}
