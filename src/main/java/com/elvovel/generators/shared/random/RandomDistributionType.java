/*
 * Immutable description of one distribution kind: display name, two-letter code, syntax help,
 * description text and the implementing class. The factory keys its type map by code.
 */
package com.elvovel.generators.shared.random;

/**
 * Used to describe a Type of RandomDistribution as used by the RandomDistributionFactory.
 *
 */
public class RandomDistributionType {
    
    public final String name;
    public final String code;
    public final String syntax;
    public final String description;
    public final Class<? extends RandomDistribution> distributionClass;

    public RandomDistributionType(String name, String code, String syntax, String description, Class<? extends RandomDistribution> distributionClass) {
        this.name = name;
        this.code = code;
        this.syntax = syntax;
        this.description = description;
        this.distributionClass = distributionClass;
    }
    
}
