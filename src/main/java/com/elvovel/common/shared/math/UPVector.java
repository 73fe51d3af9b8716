package com.elvovel.common.shared.math;

/**
 * An immutable 2D vector of floats. Every operation returns a new vector. Angles are measured
 * counter-clockwise from the positive x axis.
 */
public class UPVector {

    public static final UPVector ZERO_VECTOR = new UPVector(0f, 0f);

    public final float x;
    public final float y;

    public UPVector(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The vector (x, y) multiplied by factor, e.g. to turn physics units into world units.
     */
    public UPVector(float x, float y, float factor) {
        this(x * factor, y * factor);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public UPVector add(UPVector other) {
        return new UPVector(x + other.x, y + other.y);
    }

    public UPVector add(float dx, float dy) {
        return new UPVector(x + dx, y + dy);
    }

    public UPVector subtract(UPVector other) {
        return new UPVector(x - other.x, y - other.y);
    }

    public UPVector multiply(float factor) {
        return new UPVector(x * factor, y * factor);
    }

    public UPVector scale(float factor) {
        return multiply(factor);
    }

    public UPVector divide(float divisor) {
        return new UPVector(x / divisor, y / divisor);
    }

    /**
     * A vector equal to this one. (Vectors are immutable; the copy is a separate instance.)
     */
    public UPVector copy() {
        return new UPVector(x, y);
    }

    public float dot(UPVector other) {
        return x * other.x + y * other.y;
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    public float length2() {
        return x * x + y * y;
    }

    public float distance(UPVector other) {
        float dx = other.x - x;
        float dy = other.y - y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public float distance(float otherX, float otherY) {
        return (float) Math.sqrt(distance2(otherX, otherY));
    }

    public float distance2(UPVector other) {
        float dx = other.x - x;
        float dy = other.y - y;
        return dx * dx + dy * dy;
    }

    public float distance2(float otherX, float otherY) {
        float dx = otherX - x;
        float dy = otherY - y;
        return dx * dx + dy * dy;
    }

    /**
     * The unit vector in the same direction; the zero vector stays zero.
     */
    public UPVector norm() {
        float length = length();
        if (length == 0f)
            return ZERO_VECTOR;
        return new UPVector(x / length, y / length);
    }

    /**
     * Rotated counter-clockwise by the given degrees.
     */
    public UPVector rotateDeg(float degrees) {
        double radians = Math.toRadians(degrees);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        return new UPVector(x * cos - y * sin, x * sin + y * cos);
    }

    /**
     * The angle in degrees, in (-180, 180], by which reference must be rotated counter-clockwise to
     * point the way this vector points.
     */
    public float angleDeg(UPVector reference) {
        double cross = reference.x * y - reference.y * x;
        double dot = reference.x * x + reference.y * y;
        return (float) Math.toDegrees(Math.atan2(cross, dot));
    }

    /**
     * The angle in radians, in (-PI, PI], by which this vector must be rotated counter-clockwise to
     * point the way other points.
     */
    public float angle(UPVector other) {
        return (float) Math.atan2(x * other.y - y * other.x, x * other.x + y * other.y);
    }

    /**
     * True when both coordinates differ from (otherX, otherY) by at most epsilon.
     */
    public boolean equalsWithinEpsilon(float otherX, float otherY, float epsilon) {
        return Math.abs(x - otherX) <= epsilon && Math.abs(y - otherY) <= epsilon;
    }

    /**
     * True when the squared distance to (otherX, otherY) is at most epsilon2.
     */
    public boolean equalsWithinEpsilon2(float otherX, float otherY, float epsilon2) {
        return distance2(otherX, otherY) <= epsilon2;
    }

    public boolean isZero() {
        return x == 0f && y == 0f;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof UPVector))
            return false;
        UPVector other = (UPVector) o;
        return Float.compare(x, other.x) == 0 && Float.compare(y, other.y) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
