/*
 * Provides shared helper queries over a simulator: the collision radius of an object's top parent,
 * bracket-escaped character names with optional status prefixes, and whether the local character's
 * core aspect lists exactly one parent. Instances come from the static get overloads, which each
 * resolve a Simulator from an aspect, object, service or accessor and hand it to get(Simulator).
 * Lookups into simulated objects first check isSimulating, then enter a read-only context inside
 * try-with-resources so the context is closed on every return path.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.CollisionBaseAspect;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.types.ReadonlyAspectAccessorBase;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.VoidspaceSimulator;

public class VSUtils extends Service {

    /**
     * Kept so isLocalCharacterInSuit can ask the simulator for the local character.
     */
    private final Simulator simulator;

    public VSUtils(Simulator simulator) {
        super(simulator);

        this.simulator = simulator;
    }

    public static VSUtils get(UPAspect<?> aspect) {
        final Simulator simulator = aspect.getSimulator();
        return get(simulator);
    }

    public static VSUtils get(UPObject object) {
        final Simulator simulator = TypeAccessHelper.getSimulator(object);
        return get(simulator);
    }

    public static VSUtils get(Service service) {
        final Simulator simulator = service.getServiceSimulator();
        return get(simulator);
    }

    public static VSUtils get(ReadonlyAspectAccessorBase accessor) {
        final Simulator simulator = TypeAccessHelper.getSimulator(accessor);
        return get(simulator);
    }

    /**
     * A VoidspaceSimulator supplies its own shared instance. Any other simulator gets a fresh
     * VSUtils on every call, and nothing caches it.
     */
    public static VSUtils get(Simulator simulator) {
        //Check if this simulator already offers an instance of VSUtils

        if (simulator instanceof VoidspaceSimulator) {
            return ((VoidspaceSimulator) simulator).utils();
        }


        //Otherwise return a new instance
        return new VSUtils(simulator);
    }

    /**
     * Returns the maximum collision radius of the provided object's top parent,
     * or a default radius if it is not simulated or has no usable collision aspect.
     */
    public float getCollisionRadius(UPObject obj) {
        final UPObjectReference ref = obj.getTopParentReference();
        final float defaultRadius = 10f;
        // An object that is not being simulated gets the default radius of 10 without entering a
        // read-only context.
        if (!isSimulating(ref))
            return defaultRadius;

        try (UPObject topParent = enterReadOnlyContext(ref)) {
            final CollisionBaseAspect collisionBaseAspect = topParent.getAspectForSuperclass(CollisionBaseAspect.class);
            if (collisionBaseAspect == null)
                return defaultRadius;
            final Float radius = collisionBaseAspect.getMaximumCollisionRadius();
            // A maximum radius of zero counts as having no usable collision shape and also yields
            // the default of 10.
            if (radius == 0f)
                return defaultRadius;
            return radius;
        }
    }

    public String getCleanCharName(CharacterAspect charAspect) {
        if (charAspect == null) {
            return null;
        }

        String charName = charAspect.getName();
        if (charName == null) {
            return null;
        }

        // Each bracket is doubled through regex replacement, where "\\[" matches a literal
        // bracket. For example, "A[B]" becomes "A[[B]]".
        return charName
                .replaceAll("\\[", "[[")
                .replaceAll("]", "]]");
    }

    public String getCleanCharNameWithStatus(CharacterAspect charAspect) {
        String charName = getCleanCharName(charAspect);
        if (charName == null) {
            return null;
        }

        // The dead check comes before the consciousness check, so a character that is both dead
        // and unconscious gets only the red Dead prefix. A null aspect has already returned null
        // through getCleanCharName.
        if (charAspect.isDead())
            return "[#FF0000](Dead)[] " + charName;

        if (!charAspect.isConscious())
            return "[#FFFF00](Unconscious)[] " + charName;

        return charName;
    }

    public boolean isLocalCharacterInSuit() {
        final UPObjectReference charRef = simulator.getLocalCharacter();
        if (!isSimulating(charRef)) {
            return false;
        }

        try (UPObject charObject = enterReadOnlyContext(charRef)) {
            // True only when the character object has exactly one parent. Zero or several parents
            // both give false.
            return charObject.getCoreAspect().getParentList().size() == 1;
        }
    }

}
