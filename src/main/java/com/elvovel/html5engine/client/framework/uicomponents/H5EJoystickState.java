/*
 * Immutable snapshot of a joystick offset, with its angle computed once in the constructor.
 * Direction tests combine that angle with getPower, the length of (x, y), requiring at least 30
 * and accepting a 110-degree window centred on each compass direction.
 */
package com.elvovel.html5engine.client.framework.uicomponents;

import com.badlogic.gdx.math.Vector2;
import com.elvovel.common.shared.math.UPMath;

public class H5EJoystickState {

    private final float x;
    private final float y;
    private final float angle;

    protected H5EJoystickState(float x, float y) {
        this.x = x;
        this.y = y;
        // atan2 in degrees, with negatives wrapped, gives [0, 360): (1, 0) gives 0 and (0,
        // -1) gives 270.
        float a = UPMath.toDegrees(UPMath.atan2(y, x));
        while (a < 0) {
            a += 360;
        }
        angle = a;
    }

    public boolean isRight() {
        return isInGeneralDirection(0);
    }

    /**
     * 90 degrees is positive y and 270 is negative y, so down and up follow the sign of y.
     */
    public boolean isDown() {
        return isInGeneralDirection(90);
    }

    public boolean isLeft() {
        return isInGeneralDirection(180);
    }

    public boolean isUp() {
        return isInGeneralDirection(270);
    }


    /**
     * For right the window runs 305 to 55 and wraps, so the second test applies: angle 10 passes,
     * 200 fails. Bounds are strict, so exactly 305 or 55 is outside. Neighbouring windows overlap
     * by 20 degrees, so a diagonal such as 45 counts as both right and down.
     */
    private boolean isInGeneralDirection(float dirAngle) {

        // Too weak?
        if (getPower() < 30)
            return false;

        // Are we within 55 degrees of the direction?
        float lowerLimit = dirAngle - 55;
        float upperLimit = dirAngle + 55;

        // Fix so they wrap around the circle
        if (lowerLimit < 0)
            lowerLimit += 360;
        if (upperLimit >= 360)
            upperLimit -= 360;

        // Make the check
        if (lowerLimit < upperLimit)
            return (lowerLimit < angle && angle < upperLimit);
        else
            return (lowerLimit < angle && angle < 360) || (0 <= angle && angle < upperLimit);
    }

    public float getAngle() {
        return angle;
    }


    public float getPower() {
        return UPMath.sqrt(x * x + y * y);
    }

    public float getPowerX() {
        return UPMath.abs(x);
    }

    public float getPowerY() {
        return UPMath.abs(y);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Vector2 getVector() {
        return new Vector2(x, y);
    }
}
