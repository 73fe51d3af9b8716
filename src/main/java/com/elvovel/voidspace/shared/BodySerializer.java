/*
 * Builds a read-only JSON snapshot of the Box2D body behind a UPObject, calling only getters.
 * serializeBodyData writes the body's scalar state and then delegates to private helpers for the
 * transform, mass data, fixtures (each with its shape and collision filter) and joints (common
 * fields plus fields for the joint's own class). The class keeps no fields, so calls do not depend
 * on order and the shared INSTANCE can be reused. Vectors are flattened into paired ".x"/".y" keys
 * rather than nested objects. Addresses come from PhysicsAccessHelper, so entries that point at
 * other physics objects can be matched up by value.
 */
package com.elvovel.voidspace.shared;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.Transform;
import com.badlogic.gdx.physics.box2d.joints.DistanceJoint;
import com.badlogic.gdx.physics.box2d.joints.FrictionJoint;
import com.badlogic.gdx.physics.box2d.joints.GearJoint;
import com.badlogic.gdx.physics.box2d.joints.MotorJoint;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.PulleyJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RopeJoint;
import com.badlogic.gdx.physics.box2d.joints.WeldJoint;
import com.badlogic.gdx.physics.box2d.joints.WheelJoint;
import com.badlogic.gdx.utils.Array;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.networking.framework.types.UPObject;

@SuppressWarnings("Duplicates")
public class BodySerializer {

    /**
     * Shared instance; the class has no state, so one object serves every caller.
     */
    public static final BodySerializer INSTANCE = new BodySerializer();


    /**
     * Returns null when the core aspect has no body, so callers must check the result before using
     * it.
     */
    public JSONObject serializeBodyData(UPObject root) {
        Body body = root.getCoreAspect().getBody();
        if (body == null)
            return null;

        JSONObject json = new JSONObject();
        // The same helper supplies the fixture, joint and partner-body addresses, so a joint's
        // "otherAddress" can be compared with the "address" of another body's snapshot.
        json.put("address", PhysicsAccessHelper.INSTANCE.getAddress(body));
        json.put("world", PhysicsAccessHelper.INSTANCE.getAddress(body.getWorld()));
        // Enum constant name as text, e.g. "DynamicBody", rather than an ordinal.
        json.put("type", body.getType().name());
        json.put("active", body.isActive());
        json.put("awake", body.isAwake());
        json.put("bullet", body.isBullet());
        json.put("fixedRotation", body.isFixedRotation());
        json.put("sleepingAllowed", body.isSleepingAllowed());
        json.put("localCenter.x", body.getLocalCenter().x);
        json.put("localCenter.y", body.getLocalCenter().y);
        // String.valueOf turns any user data into text, so a missing value is written as the
        // string "null", not as JSON null.
        json.put("userData", String.valueOf(body.getUserData()));
        json.put("worldCenter.x", body.getWorldCenter().x);
        json.put("worldCenter.y", body.getWorldCenter().y);
        json.put("mass", body.getMass());
        json.put("positionX", body.getPosition().x);
        json.put("positionY", body.getPosition().y);
        json.put("angle", body.getAngle());
        json.put("linearDampening", body.getLinearDamping());
        json.put("linearVelocity.x", body.getLinearVelocity().x);
        json.put("linearVelocity.y", body.getLinearVelocity().y);
        json.put("angularDampening", body.getAngularDamping());
        json.put("angularVelocity", body.getAngularVelocity());
        json.put("inertia", body.getInertia());
        json.put("gravityScale", body.getGravityScale());
        // Transform and mass data are nested objects; fixtures and joints are arrays built by the
        // helpers below.
        json.put("transform", serializeTransform(body.getTransform()));
        json.put("massData", serializeMassData(body.getMassData()));
        json.put("fixtures", serializeFixtures(body.getFixtureList()));
        json.put("joints", serializeJoints(body.getJointList()));
        return json;
    }

    /**
     * The orientation vector is the cosine/sine pair of the body's angle, and rotation is that
     * angle itself, so the two hold the same information in different forms.
     */
    private JSONObject serializeTransform(Transform transform) {
        JSONObject transformJson = new JSONObject();

        transformJson.put("position.x", transform.getPosition().x);
        transformJson.put("position.y", transform.getPosition().y);

        transformJson.put("orientation.x", transform.getOrientation().x);
        transformJson.put("orientation.y", transform.getOrientation().y);

        transformJson.put("rotation", transform.getRotation());

        return transformJson;
    }

    private JSONObject serializeMassData(MassData massData) {
        JSONObject massDataJson = new JSONObject();

        massDataJson.put("center.x", massData.center.x);
        massDataJson.put("center.y", massData.center.y);

        massDataJson.put("mass", massData.mass);
        massDataJson.put("I", massData.I);

        return massDataJson;
    }

    /**
     * One JSON object per fixture, in the order the body lists them; a body without fixtures gives
     * an empty array.
     */
    private JSONArray serializeFixtures(Array<Fixture> fixtureList) {
        final JSONArray fixturesJson = new JSONArray();
        for (Fixture fixture : fixtureList) {
            final JSONObject fixtureJson = new JSONObject();
            fixtureJson.put("address", PhysicsAccessHelper.INSTANCE.getAddress(fixture));
            // A fixture's type is the type of its shape, e.g. "Circle" or "Polygon".
            fixtureJson.put("type", fixture.getType().name());
            fixtureJson.put("sensor", fixture.isSensor());
            fixtureJson.put("density", fixture.getDensity());
            fixtureJson.put("friction", fixture.getFriction());
            fixtureJson.put("restitution", fixture.getRestitution());
            fixtureJson.put("shape", serializeFixtureShape(fixture.getShape()));
            fixtureJson.put("userData", String.valueOf(fixture.getUserData()));
            fixtureJson.put("filterData", serializeFilterData(fixture.getFilterData()));

            fixturesJson.add(fixtureJson);
        }

        return fixturesJson;
    }

    /**
     * Each JointEdge names a joint and the body at its other end, so a joint shared by two bodies
     * appears in both bodies' snapshots, each time seen from that body's side.
     */
    private JSONArray serializeJoints(Array<JointEdge> joints) {
        final JSONArray jointsJson = new JSONArray();

        for (JointEdge jointEdge : joints) {
            JSONObject jointJson = new JSONObject();

            Joint joint = jointEdge.joint;

            // If the body on the other end is the joint's B body, this body is A. For example,
            // with X as bodyA and Y as bodyB, X's edge has other == Y, so X writes self "A" and
            // other "B", while Y's edge writes self "B" and other "A".
            boolean isA = jointEdge.other == joint.getBodyB();

            jointJson.put("address", PhysicsAccessHelper.INSTANCE.getAddress(joint));
            jointJson.put("self", isA ? "A" : "B");
            jointJson.put("other", isA ? "B" : "A");
            jointJson.put("type", joint.getType().name());
            // Only the partner's address, user data and position are written, so the snapshot does
            // not recurse into the other body.
            jointJson.put("otherAddress", PhysicsAccessHelper.INSTANCE.getAddress(jointEdge.other));
            jointJson.put("otherUserData", String.valueOf(jointEdge.other.getUserData()));
            jointJson.put("otherPosition.x", jointEdge.other.getPosition().x);
            jointJson.put("otherPosition.y", jointEdge.other.getPosition().y);
            // Anchors are world coordinates; the local anchors in the branches below are in each
            // body's own frame.
            jointJson.put("anchorA.x", joint.getAnchorA().x);
            jointJson.put("anchorA.y", joint.getAnchorA().y);
            jointJson.put("anchorB.x", joint.getAnchorB().x);
            jointJson.put("anchorB.y", joint.getAnchorB().y);
            jointJson.put("userData", String.valueOf(joint.getUserData()));
            jointJson.put("collideConnected", joint.getCollideConnected());
            jointJson.put("active", joint.isActive());

            // The instanceof chain matches a joint to at most one branch, and the keys differ by
            // class, so readers should switch on "type" before looking for branch-specific keys; a
            // joint matching no branch keeps only the common fields above.
            if (joint instanceof MouseJoint) {
                MouseJoint typedJoint = (MouseJoint) joint;
                jointJson.put("dampingRatio", typedJoint.getDampingRatio());
                jointJson.put("frequency", typedJoint.getFrequency());
                jointJson.put("maxForce", typedJoint.getMaxForce());
                jointJson.put("target.x", typedJoint.getTarget().x);
                jointJson.put("target.y", typedJoint.getTarget().y);
            } else if (joint instanceof RevoluteJoint) {
                RevoluteJoint typedJoint = (RevoluteJoint) joint;
                jointJson.put("jointAngle", typedJoint.getJointAngle());
                jointJson.put("jointSpeed", typedJoint.getJointSpeed());
                jointJson.put("localAnchorA.x", typedJoint.getLocalAnchorA().x);
                jointJson.put("localAnchorA.y", typedJoint.getLocalAnchorA().y);
                jointJson.put("localAnchorB.x", typedJoint.getLocalAnchorB().x);
                jointJson.put("localAnchorB.y", typedJoint.getLocalAnchorB().y);
                jointJson.put("lowerLimit", typedJoint.getLowerLimit());
                jointJson.put("upperLimit", typedJoint.getUpperLimit());
                jointJson.put("motorSpeed", typedJoint.getMotorSpeed());
                jointJson.put("maxMotorTorque", typedJoint.getMaxMotorTorque());
                jointJson.put("motorEnabled", typedJoint.isMotorEnabled());
                jointJson.put("limitEnabled", typedJoint.isLimitEnabled());
            } else if (joint instanceof FrictionJoint) {
                FrictionJoint typedJoint = (FrictionJoint) joint;
                jointJson.put("localAnchorA.x", typedJoint.getLocalAnchorA().x);
                jointJson.put("localAnchorA.y", typedJoint.getLocalAnchorA().y);
                jointJson.put("localAnchorB.x", typedJoint.getLocalAnchorB().x);
                jointJson.put("localAnchorB.y", typedJoint.getLocalAnchorB().y);
                jointJson.put("maxForce", typedJoint.getMaxForce());
                jointJson.put("maxTorque", typedJoint.getMaxTorque());
            } else if (joint instanceof GearJoint) {
                GearJoint typedJoint = (GearJoint) joint;

                // A gear joint couples two other joints, so it refers to them only by address
                // together with the ratio between them.
                jointJson.put("joint1.address", PhysicsAccessHelper.INSTANCE.getAddress(typedJoint.getJoint1()));
                jointJson.put("joint2.address", PhysicsAccessHelper.INSTANCE.getAddress(typedJoint.getJoint2()));
                jointJson.put("ratio", typedJoint.getRatio());
            } else if (joint instanceof RopeJoint) {
                RopeJoint typedJoint = (RopeJoint) joint;

                jointJson.put("localAnchorA.x", typedJoint.getLocalAnchorA().x);
                jointJson.put("localAnchorA.y", typedJoint.getLocalAnchorA().y);
                jointJson.put("localAnchorB.x", typedJoint.getLocalAnchorB().x);
                jointJson.put("localAnchorB.y", typedJoint.getLocalAnchorB().y);
                jointJson.put("maxLength", typedJoint.getMaxLength());
            } else if (joint instanceof PrismaticJoint) {
                PrismaticJoint typedJoint = (PrismaticJoint) joint;

                jointJson.put("jointTranslation", typedJoint.getJointTranslation());
                jointJson.put("jointSpeed", typedJoint.getJointSpeed());
                jointJson.put("referenceAngle", typedJoint.getReferenceAngle());
                jointJson.put("localAnchorA.x", typedJoint.getLocalAnchorA().x);
                jointJson.put("localAnchorA.y", typedJoint.getLocalAnchorA().y);
                jointJson.put("localAnchorB.x", typedJoint.getLocalAnchorB().x);
                jointJson.put("localAnchorB.y", typedJoint.getLocalAnchorB().y);
                jointJson.put("localAxisA.x", typedJoint.getLocalAxisA().x);
                jointJson.put("localAxisA.y", typedJoint.getLocalAxisA().y);
                jointJson.put("lowerLimit", typedJoint.getLowerLimit());
                jointJson.put("upperLimit", typedJoint.getUpperLimit());
                jointJson.put("motorSpeed", typedJoint.getMotorSpeed());
                jointJson.put("motorEnabled", typedJoint.isMotorEnabled());
                jointJson.put("limitEnabled", typedJoint.isLimitEnabled());
            } else if (joint instanceof WeldJoint) {
                WeldJoint typedJoint = (WeldJoint) joint;

                jointJson.put("localAnchorA.x", typedJoint.getLocalAnchorA().x);
                jointJson.put("localAnchorA.y", typedJoint.getLocalAnchorA().y);
                jointJson.put("localAnchorB.x", typedJoint.getLocalAnchorB().x);
                jointJson.put("localAnchorB.y", typedJoint.getLocalAnchorB().y);
                jointJson.put("dampingRatio", typedJoint.getDampingRatio());
                jointJson.put("frequency", typedJoint.getFrequency());
                jointJson.put("referenceAngle", typedJoint.getReferenceAngle());
            } else if (joint instanceof MotorJoint) {
                MotorJoint typedJoint = (MotorJoint) joint;

                jointJson.put("maxForce", typedJoint.getMaxForce());
                jointJson.put("maxTorque", typedJoint.getMaxTorque());
                jointJson.put("angularOffset", typedJoint.getAngularOffset());
                jointJson.put("correctionFactor", typedJoint.getCorrectionFactor());
                jointJson.put("linearOffset.x", typedJoint.getLinearOffset().x);
                jointJson.put("linearOffset.y", typedJoint.getLinearOffset().y);
            } else if (joint instanceof DistanceJoint) {
                DistanceJoint typedJoint = (DistanceJoint) joint;

                jointJson.put("localAnchorA.x", typedJoint.getLocalAnchorA().x);
                jointJson.put("localAnchorA.y", typedJoint.getLocalAnchorA().y);
                jointJson.put("localAnchorB.x", typedJoint.getLocalAnchorB().x);
                jointJson.put("localAnchorB.y", typedJoint.getLocalAnchorB().y);
                jointJson.put("dampingRatio", typedJoint.getDampingRatio());
                jointJson.put("frequency", typedJoint.getFrequency());
                jointJson.put("length", typedJoint.getLength());
            } else if (joint instanceof WheelJoint) {
                WheelJoint typedJoint = (WheelJoint) joint;

                jointJson.put("jointTranslation", typedJoint.getJointTranslation());
                jointJson.put("jointSpeed", typedJoint.getJointSpeed());
                jointJson.put("localAnchorA.x", typedJoint.getLocalAnchorA().x);
                jointJson.put("localAnchorA.y", typedJoint.getLocalAnchorA().y);
                jointJson.put("localAnchorB.x", typedJoint.getLocalAnchorB().x);
                jointJson.put("localAnchorB.y", typedJoint.getLocalAnchorB().y);
                jointJson.put("localAxisA.x", typedJoint.getLocalAxisA().x);
                jointJson.put("localAxisA.y", typedJoint.getLocalAxisA().y);
                jointJson.put("motorSpeed", typedJoint.getMotorSpeed());
                jointJson.put("maxMotorTorque", typedJoint.getMaxMotorTorque());
                jointJson.put("springDampingRatio", typedJoint.getSpringDampingRatio());
                jointJson.put("springFrequencyHz", typedJoint.getSpringFrequencyHz());
                jointJson.put("motorEnabled", typedJoint.isMotorEnabled());
            } else if (joint instanceof PulleyJoint) {
                PulleyJoint typedJoint = (PulleyJoint) joint;

                jointJson.put("groundAnchorA.x", typedJoint.getGroundAnchorA().x);
                jointJson.put("groundAnchorA.y", typedJoint.getGroundAnchorA().y);
                jointJson.put("groundAnchorB.x", typedJoint.getGroundAnchorB().x);
                jointJson.put("groundAnchorB.y", typedJoint.getGroundAnchorB().y);
                jointJson.put("ratio", typedJoint.getRatio());
                jointJson.put("length1", typedJoint.getLength1());
                jointJson.put("length2", typedJoint.getLength2());
            }

            jointsJson.add(jointJson);
        }

        return jointsJson;
    }

    /**
     * Every shape gets type, radius and child count; the branches add geometry only for the four
     * concrete shape classes.
     */
    private JSONObject serializeFixtureShape(Shape shape) {
        final JSONObject shapeJson = new JSONObject();
        shapeJson.put("type", shape.getType().name());
        shapeJson.put("radius", shape.getRadius());
        shapeJson.put("childCount", shape.getChildCount());

        if (shape instanceof CircleShape) {
            CircleShape typedShape = (CircleShape) shape;
            shapeJson.put("position.x", typedShape.getPosition().x);
            shapeJson.put("position.y", typedShape.getPosition().y);
        } else if (shape instanceof EdgeShape) {
            EdgeShape typedShape = (EdgeShape) shape;
            // One temporary vector is reused: each getVertex call copies into it, so the x and y
            // values must be put into the JSON before the next call overwrites them.
            final Vector2 tmp = new Vector2();
            // Vertices 1 and 2 are the edge itself; 0 and 3 are the optional adjacent vertices,
            // and all four are written whether or not the adjacent ones are set.
            typedShape.getVertex0(tmp);
            shapeJson.put("vertex0.x", tmp.x);
            shapeJson.put("vertex0.y", tmp.y);
            typedShape.getVertex1(tmp);
            shapeJson.put("vertex1.x", tmp.x);
            shapeJson.put("vertex1.y", tmp.y);
            typedShape.getVertex2(tmp);
            shapeJson.put("vertex2.x", tmp.x);
            shapeJson.put("vertex2.y", tmp.y);
            typedShape.getVertex3(tmp);
            shapeJson.put("vertex3.x", tmp.x);
            shapeJson.put("vertex3.y", tmp.y);
        } else if (shape instanceof ChainShape) {
            ChainShape typedShape = (ChainShape) shape;
            shapeJson.put("isLooped", typedShape.isLooped());
            // Vertices go into an array of {x, y} objects in shape-local coordinates, one per
            // index from 0 to vertexCount - 1; a count of 0 gives an empty array.
            int vertexCount = typedShape.getVertexCount();
            shapeJson.put("vertexCount", vertexCount);
            final JSONArray verticesJson = new JSONArray();
            final Vector2 tmp = new Vector2();
            for (int i = 0; i < vertexCount; i++) {
                JSONObject vertexJson = new JSONObject();
                typedShape.getVertex(i, tmp);
                vertexJson.put("x", tmp.x);
                vertexJson.put("y", tmp.y);

                verticesJson.add(vertexJson);
            }
            shapeJson.put("vertices", verticesJson);
        } else if (shape instanceof PolygonShape) {
            // Same vertex layout as the chain branch, without the "isLooped" flag.
            PolygonShape typedShape = (PolygonShape) shape;
            int vertexCount = typedShape.getVertexCount();
            shapeJson.put("vertexCount", vertexCount);
            final JSONArray verticesJson = new JSONArray();
            final Vector2 tmp = new Vector2();
            for (int i = 0; i < vertexCount; i++) {
                JSONObject vertexJson = new JSONObject();
                typedShape.getVertex(i, tmp);
                vertexJson.put("x", tmp.x);
                vertexJson.put("y", tmp.y);

                verticesJson.add(vertexJson);
            }
            shapeJson.put("vertices", verticesJson);
        }

        return shapeJson;
    }

    private JSONObject serializeFilterData(Filter filterData) {
        JSONObject filterDataJson = new JSONObject();

        // Bits are written as binary text, e.g. categoryBits 5 becomes "101"; a short is
        // sign-extended first, so a mask of 0xFFFF (stored as -1) is written as "-1".
        filterDataJson.put("categoryBits", Integer.toString(filterData.categoryBits, 2));
        filterDataJson.put("maskBits", Integer.toString(filterData.maskBits, 2));
        filterDataJson.put("groupIndex", filterData.groupIndex);

        return filterDataJson;
    }

}
