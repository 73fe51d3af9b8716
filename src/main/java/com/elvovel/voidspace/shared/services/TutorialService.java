/*
 * Finds the character behind a target object and passes it to a subclass hook that handles a
 * tutorial objective. A null aspect reference is ignored; otherwise the target's object is
 * resolved. The target's own CharacterAspect comes first. If the target is controllable, its
 * controller's character is used. Otherwise the character of the parent's controller is used. If
 * any step finds an object that is not simulated, or an aspect that is missing, no character is
 * found and nothing is triggered.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;

public abstract class TutorialService extends Service {
    protected TutorialService(Simulator simulator) {
        super(simulator);
    }

    public void triggerObjective(String worldId, UPAspectReference<?> target) {
        if (target == null) return;

        triggerObjective(worldId, target.getObjectReference());
    }

    /**
     * Returns without calling the hook when no character is found, so doTriggerObjective always
     * receives a non-null reference.
     */
    public void triggerObjective(String worldId, UPObjectReference target) {
        UPAspectReference<CharacterAspect> charRef = findTutorialCharacter(target);
        if (charRef == null) return;

        doTriggerObjective(worldId, charRef);
    }

    protected UPAspectReference<CharacterAspect> findTutorialCharacter(UPObjectReference target) {
        if (!isSimulating(target)) return null;

        UPAspectReference<CharacterAspect> targetCharRef = getAspect(target, CharacterAspect.class);
        if (targetCharRef != null) return targetCharRef;

        // A controllable target ends the search here, and its parent is not checked even when the
        // controller is not simulated.
        UPAspectReference<ControllableAspect> controllableRef = getAspect(target, ControllableAspect.class);
        if (controllableRef != null) {
            UPAspectReference<ControllerAspect> controllerRef = inReturningReadOnlyContext(controllableRef, ControllableAspect::getControllerAspect);

            if (isSimulating(controllerRef)) {
                return getAspect(controllerRef, CharacterAspect.class);
            } else {
                return null;
            }
        }

        // check if the parent is controllable
        UPObjectReference parentRef = inReturningReadOnlyContext(target, UPObject::getParentReference);
        if (!isSimulating(parentRef)) return null;

        UPAspectReference<ControllableAspect> parentControllableRef = getAspect(parentRef, ControllableAspect.class);
        if (parentControllableRef == null) return null;

        UPAspectReference<ControllerAspect> controllerRef = inReturningReadOnlyContext(parentControllableRef, ControllableAspect::getControllerAspect);

        if (isSimulating(controllerRef)) {
            return getAspect(controllerRef, CharacterAspect.class);
        } else {
            return null;
        }
    }

    /**
     * Called only after a character has been resolved.
     */
    protected abstract void doTriggerObjective(String worldId, UPAspectReference<CharacterAspect> charRef);
}
