/*
 * Holds a trade id, an object uid and an outcome type as replicated fields. On server activation
 * the token registers with CryptoTradeTokenService, and it unregisters just before destruction.
 * The service's registry therefore lists a token only while that token is alive on the server.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.voidspace.shared.services.CryptoTradeTokenService;

public class TradeTokenAspect extends UPAspect<TradeTokenAspect> {
    /**
     * These fields are constructed without default values.
     */
    public final SimpleField<Long> FIELD_TradeId = new SimpleField<>(this, Long.class);
    public final SimpleField<String> FIELD_ObjectUid = new SimpleField<>(this, String.class);
    public final SimpleField<TradeTokenType> FIELD_Type = new SimpleField<>(this, TradeTokenType.class);

    private final ServiceProvider<CryptoTradeTokenService> SERVICE_TradeToken =
            ServiceProvider.forAspect(this, CryptoTradeTokenService.class);

    public TradeTokenAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    protected void onActivationServer() {
        super.onActivationServer();

        SERVICE_TradeToken.get().registerToken(this.getReference());
    }

    @Override
    public void onBeforeDestruction(DestructionCause cause) {
        super.onBeforeDestruction(cause);

        SERVICE_TradeToken.get().unregisterToken(this.getReference());
    }

    /**
     * Outcome recorded on the token.
     */
    public enum TradeTokenType {
        SUCCESS,
        FAILED
    }

}
