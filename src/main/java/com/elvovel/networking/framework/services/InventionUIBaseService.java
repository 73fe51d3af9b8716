/*
 * A service with one public hook, onCharacterFieldUpdate, which accepts a character aspect
 * reference and has an empty body, so calling it on this class has no effect.
 */
package com.elvovel.networking.framework.services;

import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;

public class InventionUIBaseService extends Service {

    public InventionUIBaseService(Simulator simulator) {
        super(simulator);
    }

    public void onCharacterFieldUpdate(UPAspectReference<CharacterAspect> characterRef) {

    }

}
