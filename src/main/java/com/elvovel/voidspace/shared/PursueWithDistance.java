/*
 * A Pursue steering behaviour that stops closing in once the owner is within a minimum distance of
 * the target. Inside that distance it only turns to face the target. The parent class computes the
 * usual pursuit steering first, and the override then changes the result when the target is close.
 */
package com.elvovel.voidspace.shared;

import com.badlogic.gdx.ai.steer.Steerable;
import com.badlogic.gdx.ai.steer.SteeringAcceleration;
import com.badlogic.gdx.ai.steer.behaviors.Pursue;
import com.badlogic.gdx.math.Vector2;

public class PursueWithDistance extends Pursue<Vector2> {
    private final float minDistanceSq;

    public PursueWithDistance(Steerable<Vector2> owner, Steerable<Vector2> target,float minDistance) {
        super(owner, target);
        // The limit is stored squared so the per-frame check can compare with dst2 and needs no
        // square root. For example, a minimum distance of 10 is stored as 100. The sign of
        // minDistance is lost when it is squared.
        minDistanceSq = minDistance * minDistance;
    }

    public PursueWithDistance(Steerable<Vector2> owner, Steerable<Vector2> target, float maxPredictionTime, float minDistance) {
        super(owner, target, maxPredictionTime);
        minDistanceSq = minDistance * minDistance;
    }

    @Override
    protected SteeringAcceleration<Vector2> calculateRealSteering(SteeringAcceleration<Vector2> steering) {
        // parent calc
        super.calculateRealSteering(steering);
        // If the parent produced zero steering, the result is returned unchanged and no facing
        // angle is set.
        if(steering.isZero()) return steering;

        // we have our default steering to follow, now dispatch depending on min distance

        if(minDistanceSq > 0f) {
            Vector2 targetPosition = getTarget().getPosition();
            // Within range, linear is reused as scratch for the owner-to-target vector.
            float squareDistance = targetPosition.dst2(owner.getPosition());
            if (squareDistance <= minDistanceSq) {
                // Vector2.angle gives degrees from 0 to 360 measured from the x axis. For example,
                // a target at (10,10) from an owner at the origin gives 45, which is written into
                // angular. linear is then zeroed so the owner stops moving forward.
                steering.angular = steering.linear.set(targetPosition).sub(owner.getPosition()).angle();
                steering.linear.setZero();
            }
        }

        return steering;
    }
}
