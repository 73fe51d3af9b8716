package com.elvovel.networking.framework.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This object tracks a requirement for aspects of a given type on the same object as the owning aspect.
 * The target references are looked up lazily and cached until {@link #clearReference()} is called.
 *
 * @param <A> The aspect being required
 */
public class AspectRequirement<A extends UPAspect> {

    // Cached references to the target aspects of this requirement; null until looked up.
    List<UPAspectReference<A>> targetAspectReferences;

    final UPAspect aspect;
    final Class<A> requiredAspectClass;
    final boolean initializationDependency;

    public AspectRequirement(UPAspect<?> aspect, Class<A> requiredAspectClass) {
        this(aspect, requiredAspectClass, false);
    }

    public AspectRequirement(UPAspect<?> aspect, Class<A> requiredAspectClass, boolean initializationDependency) {
        this.aspect = aspect;
        this.requiredAspectClass = requiredAspectClass;
        this.initializationDependency = initializationDependency;
        // Registration comes last, so the aspect only ever sees a requirement whose fields are
        // already assigned.
        aspect.register(this);
    }

    /**
     * Clears the cached target references so they are looked up again.
     */
    public void clearReference(){
        targetAspectReferences = null;
    }

    /**
     * Returns the list of target references that this aspect requirement is reaching for.
     */
    public List<UPAspectReference<A>> getTargets() {

        // An empty lookup result is cached as well, so a target added later is not seen until
        // clearReference() runs.
        if (targetAspectReferences == null) {

            // The lookup is by superclass, so subclasses of the required class also count as
            // targets.
            List<A> aspects = this.aspect.object.getAspectsForSuperclass(requiredAspectClass);
            List<UPAspectReference<A>> aspectReferences = new ArrayList<>();
            for (A aspect: aspects) {
                aspectReferences.add(aspect.getReference());
            }
            // The list is unmodifiable so callers cannot alter the cached targets.
            targetAspectReferences = Collections.unmodifiableList(aspectReferences);
        }

        return targetAspectReferences;
    }

    /**
     * Returns the reference to the first target that was found matching the requested aspect type.
     */
    public UPAspectReference<A> getTarget() {
        // At least one matching aspect must exist, because get(0) on an empty list throws
        // IndexOutOfBoundsException.
        return getTargets().get(0);
    }

    /**
     * The method returns with the target object's context still entered.
     */
    public A enterTargetContext() {
        A target = getTarget().getAspect(aspect.simulator);
        aspect.simulator.getContext().enter(target.object);
        return target;
    }

}
