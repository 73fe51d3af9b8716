/*
 * Steering behaviour that yields only an angular value: the angle toward a point near the target,
 * optionally reversed, with the linear part cleared before returning.
 */
package com.elvovel.voidspace.shared.aspects.pathfinding;

import com.badlogic.gdx.ai.steer.Steerable;
import com.badlogic.gdx.ai.steer.SteeringAcceleration;
import com.badlogic.gdx.ai.steer.SteeringBehavior;
import com.badlogic.gdx.math.Vector2;

public class VoidspaceFace extends SteeringBehavior<Vector2> {
    /** The maximum prediction time. */
    float maxPredictionTime = 0;

    /** The target to face. */
    public Steerable<Vector2> target;
    /**
     * When true, the linear vector is negated before its angle is taken, so the owner faces
     * directly away from the aim point.
     */
    boolean inverted;

    public VoidspaceFace (Steerable<Vector2> owner, Steerable<Vector2> target, boolean inverted) {
        super(owner);
        this.target = target;
        this.inverted = inverted;
    }

    float getActualMaxLinearAcceleration() {
        return getActualLimiter().getMaxLinearAcceleration();
    }

    @Override
    protected SteeringAcceleration<Vector2> calculateRealSteering (SteeringAcceleration<Vector2> steering) {
        Vector2 targetPosition = target.getPosition();

        // Calculate the direction to face
        float distSquareFromTarget = steering.linear.set(targetPosition).sub(owner.getPosition()).len2();
        float speedSquare = owner.getLinearVelocity().len2();
        // Prediction time is capped at maxPredictionTime, and with the default of 0 it stays 0, so
        // the target's current position is used. Example with a cap of 2: distance² 100 and speed²
        // 4 give time² 25, which is not below 4, so prediction stays 2.
        float prediction = maxPredictionTime;
        if (speedSquare > 0) {
            float timeSquare = distSquareFromTarget / speedSquare;
            if (timeSquare < maxPredictionTime * maxPredictionTime) {
                prediction = (float)Math.sqrt(timeSquare);
            }
        }
        // The aim point is the target position moved back along the target's velocity by twice the
        // prediction time. The vector is then normalised and scaled to the limiter's maximum
        // linear acceleration, but only its direction matters below.
        steering.linear.set(targetPosition).mulAdd(target.getLinearVelocity(), -2 * prediction)
                .sub(owner.getPosition()).nor().scl(getActualMaxLinearAcceleration());

        if (inverted)
            steering.linear.scl(-1F);

        // The angle is in degrees from the x axis. If the aim point coincides with the owner, the
        // vector stays zero and the angle is 0. The linear part is cleared so that the behaviour
        // produces rotation only.
        steering.angular = steering.linear.angle();
        steering.linear.set(0, 0);

        return steering;
    }
}
