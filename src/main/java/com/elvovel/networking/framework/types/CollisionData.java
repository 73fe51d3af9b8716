/*
 * Reusable holder for one Box2D contact between two objects. init copies the fixtures, the
 * separations scaled into game coordinates, the normal, and up to two normal and tangent impulses,
 * then derives the full-overlap flag. Equality and hash use only the two object references, so two
 * records for the same pair in the same order are equal. The collider accessors pick side A or B,
 * or the opposite side through Collider.other.
 */
package com.elvovel.networking.framework.types;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.badlogic.gdx.utils.FloatArray;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.aspects.CollisionBaseAspect;

import java.util.Arrays;
import java.util.Objects;

/**
 * This object stores the result of a Box2D collision callback.
 */
public class CollisionData {

    /**
     * Object A reference
     */
    public UPObjectReference objectA;
    /**
     * Object B reference
     */
    public UPObjectReference objectB;
    /**
     * Fixtures of the two colliding Box2D bodies.
     */
    public Fixture fixtureA;
    public Fixture fixtureB;

    /**
     * The collision separations, in game coordinates.
     */
    public final FloatArray separations;

    /**
     * This flag is set when the contact reports a single impulse point with zero normal and tangent impulse
     * and both bodies have the same position.
     */
    public boolean fullOverlap;

    /**
     * The normal impulses; the first {@link #impulseCount} values are valid.
     */
    public final float[] normalImpulses;
    /**
     * Tangent impulses share impulseCount and the array length with normalImpulses.
     */
    public final float[] tangentImpulses;
    public int impulseCount;

    /**
     * The collision normal.
     */
    public final Vector2 normal;

    /**
     * Both impulse arrays have length 2, matching the two values init copies into each.
     */
    public CollisionData() {
        super();
        this.separations = new FloatArray();
        this.normal = new Vector2();
        this.normalImpulses = new float[2];
        this.tangentImpulses = new float[2];
    }

    public CollisionData init(UPObjectReference objectA, UPObjectReference objectB, Contact contact, ContactImpulse impulse) {
        this.objectA = objectA;
        this.objectB = objectB;
        this.fixtureA = contact.getFixtureA();
        this.fixtureB = contact.getFixtureB();

        WorldManifold worldManifold = contact.getWorldManifold();

        // Each separation is multiplied by box2dInvFactor and appended rather than replaced, so
        // the array must be emptied between uses, which clear does.
        for (int i = 0; i < worldManifold.getNumberOfContactPoints(); i++)
            this.separations.add(worldManifold.getSeparations()[i] * FrameworkSettings.box2dInvFactor);

        this.normal.set(worldManifold.getNormal());

        // A null impulse zeroes both arrays, so values from an earlier use of this object do not
        // remain.
        if (impulse == null) {
            Arrays.fill(this.normalImpulses, 0f);
            Arrays.fill(this.tangentImpulses, 0f);
            this.impulseCount = 0;
            this.fullOverlap = false;
        } else {
            // Two values are copied whatever the count; only the first impulseCount of them are
            // meaningful.
            System.arraycopy(impulse.getNormalImpulses(), 0, this.normalImpulses, 0, 2);
            System.arraycopy(impulse.getTangentImpulses(), 0, this.tangentImpulses, 0, 2);
            this.impulseCount = impulse.getCount();
            // Example: a count of 1 with both first impulses at 0 and equal body positions gives
            // true; a count of 2, or any nonzero first impulse, gives false. The positions must
            // match exactly as floats.
            this.fullOverlap = this.impulseCount == 1 && this.normalImpulses[0] == 0f && this.tangentImpulses[0] == 0f &&
                    this.fixtureA.getBody().getPosition().equals(this.fixtureB.getBody().getPosition());
        }

        return this;
    }

    /**
     * @return Returns this.
     */
    public CollisionData clear() {
        // The normal, impulses, count and overlap flag are left as they were; the next init
        // overwrites them.
        this.objectA = null;
        this.objectB = null;
        this.fixtureA = null;
        this.fixtureB = null;
        this.separations.clear();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared, an instance of a subclass never equals a plain
        // CollisionData.
        if (o == null || getClass() != o.getClass()) return false;
        final var that = (CollisionData) o;
        return Objects.equals(this.objectA, that.objectA) && Objects.equals(this.objectB, that.objectB);
    }

    @Override
    public int hashCode() {
        return Objects.hash(objectA, objectB);
    }

    public Fixture getFixture(CollisionBaseAspect.Collider collider) {
        // Any collider other than A, including null, selects B.
        return collider == CollisionBaseAspect.Collider.A ? this.fixtureA : this.fixtureB;
    }

    public UPObjectReference getObject(CollisionBaseAspect.Collider collider) {
        return collider == CollisionBaseAspect.Collider.A ? this.objectA : this.objectB;
    }

    public Fixture getOtherFixture(CollisionBaseAspect.Collider collider) {
        return getFixture(collider.other());
    }

    public UPObjectReference getOtherObject(CollisionBaseAspect.Collider collider) {
        return getObject(collider.other());
    }
}
