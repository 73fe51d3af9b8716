/*
 * Stateless static helpers that forward to java.lang.Math; the float forms call the double methods
 * and cast back to float once at the end, while the int, long and double overloads pass straight
 * through.
 */
package com.elvovel.common.shared.math;

/**
 * Float-based math helpers, so game code does not cast Math's double results everywhere. Angles
 * are in radians unless the name says Deg.
 */
public final class UPMath {

    private UPMath() {
    }

    public static float abs(float value) {
        return Math.abs(value);
    }

    /**
     * As with Math.abs, Integer.MIN_VALUE has no positive int counterpart and comes back
     * unchanged, still negative.
     */
    public static int abs(int value) {
        return Math.abs(value);
    }

    public static long abs(long value) {
        return Math.abs(value);
    }

    public static double abs(double value) {
        return Math.abs(value);
    }

    /**
     * Math.max returns NaN when either float is NaN and ranks 0.0f above -0.0f.
     */
    public static float max(float a, float b) {
        return Math.max(a, b);
    }

    public static int max(int a, int b) {
        return Math.max(a, b);
    }

    public static long max(long a, long b) {
        return Math.max(a, b);
    }

    public static double max(double a, double b) {
        return Math.max(a, b);
    }

    public static float min(float a, float b) {
        return Math.min(a, b);
    }

    public static int min(int a, int b) {
        return Math.min(a, b);
    }

    public static long min(long a, long b) {
        return Math.min(a, b);
    }

    public static double min(double a, double b) {
        return Math.min(a, b);
    }

    /**
     * value limited to [min, max]. When min > max, min wins.
     */
    public static float cap(float value, float min, float max) {
        // Clamps from above first, then from below: cap(5, 10, 0) takes Math.min(0, 5) = 0, then
        // Math.max(10, 0) = 10.
        return Math.max(min, Math.min(max, value));
    }

    public static int cap(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static long cap(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    public static double cap(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * value, but no more than max.
     */
    public static float capMax(float value, float max) {
        return Math.min(value, max);
    }

    public static int capMax(int value, int max) {
        return Math.min(value, max);
    }

    public static long capMax(long value, long max) {
        return Math.min(value, max);
    }

    /**
     * value, but no less than min.
     */
    public static float capMin(float value, float min) {
        return Math.max(value, min);
    }

    public static int capMin(int value, int min) {
        return Math.max(value, min);
    }

    public static long capMin(long value, long min) {
        return Math.max(value, min);
    }

    public static float signum(float value) {
        return Math.signum(value);
    }

    public static float floor(float value) {
        return (float) Math.floor(value);
    }

    public static float ceil(float value) {
        return (float) Math.ceil(value);
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    public static float pow(float base, float exponent) {
        return (float) Math.pow(base, exponent);
    }

    public static float log2(float value) {
        // Change of base through natural logs: log2(8) is ln 8 / ln 2, about 3; zero gives
        // negative infinity and a negative value gives NaN.
        return (float) (Math.log(value) / Math.log(2));
    }

    public static float cos(float radians) {
        return (float) Math.cos(radians);
    }

    public static float cosDeg(float degrees) {
        // The degree-to-radian conversion and the cosine both run in double, so only one rounding
        // to float happens.
        return (float) Math.cos(Math.toRadians(degrees));
    }

    public static float sinDeg(float degrees) {
        return (float) Math.sin(Math.toRadians(degrees));
    }

    public static float atan2(float y, float x) {
        return (float) Math.atan2(y, x);
    }

    public static float toRadians(float degrees) {
        return (float) Math.toRadians(degrees);
    }

    public static float toDegrees(float radians) {
        return (float) Math.toDegrees(radians);
    }

    /**
     * A random number in [0, 1).
     */
    public static double random() {
        return Math.random();
    }

    /**
     * from + (to - from) * alpha
     */
    public static float lerp(float from, float to, float alpha) {
        // alpha is not clamped: lerp(2, 6, 0.25) is 2 + 4 * 0.25 = 3, while alpha 1.5 gives 8,
        // past to.
        return from + (to - from) * alpha;
    }

    /**
     * lerp rounded to the nearest int.
     */
    public static int lerp(int from, int to, float alpha) {
        // The difference is taken in int before scaling, and Math.round rounds halves upward:
        // lerp(0, 3, 0.5) gives 2 but lerp(0, -3, 0.5) gives -1.
        return Math.round(from + (to - from) * alpha);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        // Takes the square root of distance2 in double: from (0, 0) to (3, 4) the squared distance
        // 25 gives 5.
        return (float) Math.sqrt(distance2(x1, y1, x2, y2));
    }

    /**
     * Skips the square root, so comparing against a squared threshold costs less and orders points
     * the same way.
     */
    public static float distance2(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return dx * dx + dy * dy;
    }
}
