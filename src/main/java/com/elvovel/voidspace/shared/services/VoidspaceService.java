/*
 * Base for game services. It narrows the framework simulator to VoidspaceSimulator and offers
 * shortcuts to the game client, the UI layer and the shared utils.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.gui.UILayer;
import com.elvovel.voidspace.shared.VoidspaceSimulator;

public class VoidspaceService extends Service {

    public VoidspaceService(Simulator simulator) {
        super(simulator);
    }

    @Override
    public VoidspaceSimulator getServiceSimulator() {
        // The cast fails if the service was constructed with a simulator of another type.
        return (VoidspaceSimulator) super.getServiceSimulator();
    }

    public GameClient getGameClient() {
        return getServiceSimulator().getGameClient();
    }

    public UILayer getUILayer() {
        return getServiceSimulator().getGraphicsEngine().getUILayer();
    }

    public VSUtils utils() {
        return getServiceSimulator().utils();
    }

}
