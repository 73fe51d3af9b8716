package com.elvovel.generators.shared.random;

import java.util.Random;

/**
 * A random distribution whose sampled values are numbers.
 *
 */
public interface RandomValueGenerator extends RandomDistribution {
    
    /**
     * Narrows the return type to Number, so callers need no cast.
     */
    public Number sampleRandomValue(Random rnd);
    
}
