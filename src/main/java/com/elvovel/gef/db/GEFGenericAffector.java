/*
 * Declares getters and setters for an affector that links a source field to a destination field.
 * The source field has minimum and maximum values, and the affector has a minimum and maximum
 * multiplier. Its AffectorType is Multiply or Add. Implementations decide how these values are
 * applied and what getHumanReadableKey returns.
 */
package com.elvovel.gef.db;

public interface GEFGenericAffector {
    public static enum AffectorType {
        Multiply,
        Add;
    }

    public abstract String getName();
    public abstract void setName(String name);

    public abstract AffectorType getType();
    public abstract void setType(AffectorType type);

    public abstract String getSourceFieldName();
    public abstract void setSourceFieldName(String name);

    public abstract Double getSourceFieldMinimumValue();
    public abstract void setSourceFieldMinimumValue(Double name);

    public abstract Double getSourceFieldMaximumValue();
    public abstract void setSourceFieldMaximumValue(Double name);

    public abstract String getDestinationFieldName();
    public abstract void setDestinationFieldName(String name);

    public abstract Double getMinimumMultiplier();
    public abstract void setMinimumMultiplier(Double name);

    public abstract Double getMaximumMultiplier();
    public abstract void setMaximumMultiplier(Double name);
    
    public abstract String getHumanReadableKey();
}
