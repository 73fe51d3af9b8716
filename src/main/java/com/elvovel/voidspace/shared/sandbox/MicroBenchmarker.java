/*
 * Times a truncated Taylor-series cosine against UPMath.cos over ten rounds of ten million calls,
 * each result stored in a reused ArrayList, and logs the percentage difference per round and
 * averaged.
 */
package com.elvovel.voidspace.shared.sandbox;

import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.util.Log;

import java.util.ArrayList;

/**
 * Tiny class to measure performance of different methods. just call the main method to execute a run.
 */
public class MicroBenchmarker {

	final public static float PI = 3.14159265f;

	public static float toRadians(float angdeg) {
		return angdeg / 180f * PI;
	}

	/**
	 * Sums the series 1 - x²/2! + x⁴/4! and so on for even powers up to precision; precision 5
	 * runs n = 2 and 4, with factorial 2 then 24.
	 */
	public static float getCos(float x, int precision) {
		float cosOut = 1f;
		float power = 1f;
		int factorial = 1;
		for (int n = 2; n <= precision; n += 2) {
			// Multiplying by -x² at each step alternates the signs of the terms.
			power = power * x * x * -1;
			factorial *= n * (n - 1);
			cosOut += (power / factorial);
		}
		return cosOut;
	}

	private static void test(float angdeg) {
		float rad = toRadians(angdeg);
		Log.debug("degrees  = " + angdeg);
		Log.debug("UPMath.cos = " + UPMath.cos(rad));
		Log.debug("MyCos\t= " + getCos(rad, 4));
	}

	public static void main(String[] args) {
		// 10e6 is 1e7, so each timed loop runs ten million times.
		int cycles = (int) 10e6;
		float rad = toRadians(30f);

		float averagePerformanceGain = 0;
		int iterations = 10;

		ArrayList<Float> test = new ArrayList<>();

		for (int ii = 0; ii < iterations; ii++) {

			Log.debug("Warming up...");

			long start;
			long end;

			start = System.nanoTime();
			test.clear();
			start = System.nanoTime();
			for (int i = 0; i < cycles; i++) {
				test.add(0f);
			}
			start = System.nanoTime();
			test.clear();
			start = System.nanoTime();
			for (int i = 0; i < cycles; i++) {
				test.add(0f);
			}
			end = System.nanoTime();
			// Only the last start before this line counts, so overhead is the time of the second
			// fill loop alone, later subtracted from both measured times.
			long overhead = end - start;
			Log.debug("Overhead time: " + overhead);
			Log.debug("Array list size: " + test.size());

			Log.debug("Warm up complete.");

			int digits = 5;
			test.clear();
			start = System.nanoTime();
			for (int i = 0; i < cycles; i++) {
				float d = 0;
				d += getCos(rad, digits);
				test.add(d);
			}
			end = System.nanoTime();
			long unoptimizedTime = end - start;
			unoptimizedTime = unoptimizedTime - overhead;
			Log.debug("Unoptimized time: " + unoptimizedTime);
			Log.debug("Array list size: " + test.size());
			test.clear();

			start = System.nanoTime();
			for (int i = 0; i < cycles; i++) {
				float d = 0;
				d += UPMath.cos(rad);
				test.add(d);
			}
			end = System.nanoTime();
			long optimizedTime = end - start;
			optimizedTime = optimizedTime - overhead;
			Log.debug("Optimized time: " + optimizedTime);
			Log.debug("Array list size: " + test.size());
			Log.debug("");

			// Relative speedup in percent: 300 ns unoptimized against 200 ns optimized gives (1.5
			// - 1) * 100 = 50.
			float performanceGain = (((new Float(unoptimizedTime) / new Float(optimizedTime)) - 1) * 100);
			Log.debug("The optimized method is " + performanceGain + "% faster.");
			// Round 0 is left out of the average as a warm-up, which is why the sum is divided by
			// iterations - 1, here 9.
			if (ii > 0) {
				averagePerformanceGain += performanceGain;
			}

		}
		averagePerformanceGain /= (float) (iterations - 1);
		Log.debug("The optimized method is " + averagePerformanceGain + "% faster on average.");
	}
}
