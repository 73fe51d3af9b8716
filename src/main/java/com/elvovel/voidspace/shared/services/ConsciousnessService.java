/*
 * Resolves the character behind a game object and reads or sets that character's consciousness.
 * Both object-based entry points go through getCharacterRef. It tries a space suit's character
 * link first, then the controller of a controllable object, and finally a character aspect on the
 * object itself. isConscious reads the flag in a read-only context, while setConscious writes it
 * in a normal context.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.aspects.SpaceSuitAspect;

public class ConsciousnessService extends Service {

    public ConsciousnessService(Simulator simulator) {
        super(simulator);
    }

    public boolean isConscious(UPAspectReference<CharacterAspect> characterRef) {
        // A missing character counts as conscious, so an object with no resolvable character,
        // including a null object, reports true.
        if (characterRef == null)
            return true;
        return inReturningReadOnlyContext(characterRef, aspect -> aspect.isConscious());
    }

    public boolean isConscious(UPObjectReference objectRef) {
        // getCharacterRef returns null for an object it can't tie to a character, and the overload
        // above turns that into true.
        return isConscious(getCharacterRef(objectRef));
    }

    private UPAspectReference<CharacterAspect> getCharacterRef(UPObjectReference objectRef) {
        if (objectRef == null)
            return null;

        // First try to get character via interfaces most likely to be used by that character
        // Get character via SpaceSuitAspect, get via ControllableAspect if that didn't work
        // Check if the object directly has a CharacterAspect, provide that if so
        // Fail, couldn't find a character for it
        var spaceSuitRef = getAspect(objectRef, SpaceSuitAspect.class);
        if (spaceSuitRef != null) {
            return inReturningContext(spaceSuitRef, spaceSuit -> {
                UPObjectReference characterObjRef = spaceSuit.LINK_Character.getTargetObjectRef();
                // A suit whose linked character object is not being simulated yields null; once a
                // suit aspect is found, the controllable and direct lookups are not tried.
                if (!isSimulating(characterObjRef))
                    return null;
                return inReturningContext(characterObjRef, characterObj -> {
                    CharacterAspect character = characterObj.getAspect(CharacterAspect.class);
                    return character.getReference();
                });
            });
        }
        var controllableRef = getAspect(objectRef, ControllableAspect.class);
        // Without a controllable aspect the object itself is checked for a character aspect, and
        // null from getAspect means no character.
        if (controllableRef == null) {
            return getAspect(objectRef, CharacterAspect.class);
        }
        return inReturningReadOnlyContext(controllableRef, controllable -> {
            LinkReference<ControllerAspect> controllerLink = controllable.getController();
            // An uncontrolled object, or a link whose aspect reference is unset, resolves to no
            // character.
            if (controllerLink == null)
                return null;

            UPAspectReference<ControllerAspect> controllerRef = controllerLink.getAspectReference();
            if (controllerRef == null)
                return null;

            return inReturningReadOnlyContext(controllerRef, controller -> {
                // The character is looked up on the controller's own object, so the controlling
                // character is returned, not the controlled object.
                CharacterAspect character = controller.getObject().getAspect(CharacterAspect.class);
                if (character == null)
                    return null;
                return character.getReference();
            });
        });
    }

    public void setConscious(UPObjectReference objectRef, boolean isConscious, DestructionCause cause) {
        UPAspectReference<CharacterAspect> charRef = getCharacterRef(objectRef);
        // Nothing happens when no character was found or it is not being simulated; otherwise the
        // write is done in a writable context.
        if (!isSimulating(charRef))
            return;

        inContext(charRef, character -> character.setConsciousness(isConscious, cause));
    }
}
