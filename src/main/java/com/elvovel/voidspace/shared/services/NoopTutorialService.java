/*
 * A TutorialService whose objective hook ignores the world id and the character reference, so
 * triggering an objective does nothing in this override.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;

public class NoopTutorialService extends TutorialService {
    public NoopTutorialService(Simulator simulator) {
        super(simulator);
    }

    @Override
    protected void doTriggerObjective(String worldId, UPAspectReference<CharacterAspect> charRef) {
        // No-op
    }
}
