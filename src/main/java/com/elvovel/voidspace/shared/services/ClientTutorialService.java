/*
 * Fires tutorial triggers on the client only for actions by the local character. When the causing
 * actor's object reference equals the simulator's local character, the trigger id is passed to
 * Tutorials; triggers caused by any other character are ignored.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.gamecomponents.client.tutorial.Tutorials;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;

public class ClientTutorialService extends TutorialService {
    public ClientTutorialService(Simulator simulator) {
        super(simulator);
    }

    @Override
    protected void doTriggerObjective(String triggerId, UPAspectReference<CharacterAspect> causeActor) {
        if (causeActor.getObjectReference().equals(simulator.getLocalCharacter())) {
            Tutorials.trigger(triggerId);
        }
    }
}
