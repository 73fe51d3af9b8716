/*
 * Reports one number, parsed from text, as every sample and as both minimum and maximum, so it can
 * stand in for any RandomValueGenerator. It produces no density data.
 */
package com.elvovel.generators.shared.random;

import com.elvovel.json.shared.JSONArray;

import java.util.Random;

public class StaticValueGenerator implements RandomValueGenerator {
	
	Double value;

	public StaticValueGenerator(String value) {
		// Double.parseDouble throws NumberFormatException for text that is not a number.
		this.value = Double.parseDouble(value);
	}

	@Override
	public JSONArray getDensityGraphData(int samplePoints, int numBuckets) {
		return null;
	}

	@Override
	public String getId() {
		return "SV";
	}

	@Override
	public Number getMinValue() {
		return value;
	}

	@Override
	public Number getMaxValue() {
		return value;
	}

	@Override
	public Number sampleRandomValue(Random rnd) {
		return value;
	}

}
