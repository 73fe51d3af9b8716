/*
 * Server-side music service whose clear and simulator-initialization hooks are overridden to do
 * nothing.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.voidspace.shared.VoidspaceSimulator;

public class ServerMusicService extends MusicService {

    public ServerMusicService(VoidspaceSimulator simulator) {
        super(simulator);
    }

    @Override
    public void clear() {

    }

    @Override
    public void onSimulatorInitialization() {

    }
}
