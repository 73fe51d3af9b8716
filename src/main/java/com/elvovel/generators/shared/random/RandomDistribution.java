package com.elvovel.generators.shared.random;

import com.elvovel.json.shared.JSONArray;

import java.util.Random;

/**
 * Interface of a random distribution.
 *
 */
public interface RandomDistribution {
    /**
     * Returns a JSON array with rows of value/freq and/or value/freq/"x%"
     */
    public JSONArray getDensityGraphData(final int samplePoints, final int numBuckets);

    /**
     * The result may be a Number, a String or another RandomDistribution, depending on the
     * implementation.
     */
    public Object sampleRandomValue(Random rnd);

    /**
     * Serves as the factory cache key and can be parsed back into a distribution.
     */
    public String getId();

    /**
     * A minimum value that could be created by sampleRandomValue.
     */
    public Number getMinValue();
    /**
     * A maximum value that could be created by sampleRandomValue.
     */
    public Number getMaxValue();


}
