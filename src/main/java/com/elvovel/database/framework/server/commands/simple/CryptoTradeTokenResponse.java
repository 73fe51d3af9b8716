/*
 * The state of one crypto trade as it is reported back. It holds the id, the status, the two
 * character ids, the game, the currency, a failure reason and the objects being moved, keyed by
 * string.
 */
package com.elvovel.database.framework.server.commands.simple;

import com.elvovel.vsdata.shared.CryptoCurrency;
import com.elvovel.vsdata.shared.objects.UPGameObject;

import java.util.Map;

public class CryptoTradeTokenResponse{
    public Long id;
    public CryptoTradeTokenStatus status;
    /**
     * The sender's character id.
     */
    public Long cryptoSenderCharId;
    /**
     * The receiver's character id.
     */
    public Long cryptoReceiverCharId;
    public Long gameId;
    public CryptoCurrency currency;
    public String failureReason;

    // objects to move
    public Map<String, UPGameObject> gameObjects;
}
