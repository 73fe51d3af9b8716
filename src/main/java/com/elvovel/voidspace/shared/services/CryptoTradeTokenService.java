/*
 * Exposes register and unregister entry points for trade token aspect references, built on the
 * Voidspace service base with the given simulator.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.voidspace.shared.aspects.TradeTokenAspect;

public class CryptoTradeTokenService extends VoidspaceService {
    
    public CryptoTradeTokenService(Simulator simulator) {
        super(simulator);
    }

    public void registerToken(UPAspectReference<TradeTokenAspect> token) {
        
    }
    
    public void unregisterToken(UPAspectReference<TradeTokenAspect> token) {
        
    }
}
