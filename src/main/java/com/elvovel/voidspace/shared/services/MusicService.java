/*
 * Abstract base for music handling with no members of its own beyond the constructor; it takes a
 * VoidspaceSimulator and joins the clearable and simulator-initialization service interfaces.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.services.SimulatorInitializationAwareService;
import com.elvovel.voidspace.shared.VoidspaceSimulator;

public abstract class MusicService extends Service implements ClearableService, SimulatorInitializationAwareService {

    public MusicService(VoidspaceSimulator simulator) {
        super(simulator);
    }


}
