package com.elvovel.json.shared.serialization;

/**
 * Exact text forms of floating point numbers: the IEEE bit pattern written as a decimal integer,
 * so a value comes back bit for bit (no rounding through decimal text).
 */
public class BasicSerializer {

	public static String serializeDoubleLongBits(Number value) {
		return Long.toString(Double.doubleToLongBits(value.doubleValue()));
	}

	public static Double deserializeDoubleLongBits(String serialized) {
		return Double.longBitsToDouble(Long.parseLong(serialized));
	}

	/**
	 * Reads a float stored as its Float.floatToIntBits pattern in decimal.
	 */
	public static float deserializeFloatTeIntBits(String serialized) {
		return Float.intBitsToFloat(Integer.parseInt(serialized));
	}
}
