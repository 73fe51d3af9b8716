/*
 * Weld attachment that breaks itself once the joint is under too much load. After each body update
 * it reads the joint's reaction force and torque, and disconnects when either one passes its
 * configured limit. A joint that the physics world no longer reports as active is destroyed
 * instead.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.math.Vector2;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObjectReference;

public class BreakingWeldAttachmentAspect extends WeldAttachmentAspect<BreakingWeldAttachmentAspect> {

  public final SimpleField<Float> FIELD_DisconnectForce = new SimpleField<>(this, Float.class, 2_000_000.0f, FieldValidators.greaterOrEqualToZero());
  public final SimpleField<Float> FIELD_DisconnectTorque = new SimpleField<>(this, Float.class, 500_000.0f, FieldValidators.greaterOrEqualToZero());

  public BreakingWeldAttachmentAspect(Simulator simulator) {
    super(simulator);
  }

  public boolean isConnected() {
    return LINK_SideA.isConnected() && LINK_SideB.isConnected();
  }

  @Override
  public void onBodyUpdate(UPObjectReference objectReference) {
    super.onBodyUpdate(objectReference);

    if (connectionJoint == null) return;
    if (!getPhysicsWorld().isActive(connectionJoint)) {
      destroyJoints();
      return;
    }

    // The tick rate is passed as the inverse time step, which turns the joint's impulse into force
    // and torque per second.
    Vector2 reactionForce = connectionJoint.getReactionForce(FrameworkSettings.ticksPerSecond);
    float reactionForceSquared = reactionForce.len2();
    float reactionTorque = connectionJoint.getReactionTorque(FrameworkSettings.ticksPerSecond);

    float disconnectForce = FIELD_DisconnectForce.get();
    float disconnectTorque = FIELD_DisconnectTorque.get();
    // Squared lengths are compared so no square root is needed. For example, a force of 2.1e6
    // squares to 4.41e12, which is above the default limit of 2e6 squared, or 4e12, so the weld
    // disconnects. Torque is compared by magnitude, so a twist in either direction counts.
    if (reactionForceSquared > disconnectForce * disconnectForce || Math.abs(reactionTorque) > disconnectTorque) {
      logger().info("Disconnected anchor");
      disconnect();
    }
  }

}
