/*
 * Input shared by the crypto pre-check, id-allocation and init commands. It holds the two
 * characters and their wallet addresses, the amount, the objects to move, the game, the currency
 * and the universe tick.
 */
package com.elvovel.database.framework.server.commands.simple;

import com.elvovel.vsdata.shared.CryptoCurrency;

import java.util.List;

public class InitCryptoTradeRequest {
    /**
     * This is a boxed Long, so it can be left null, while the two character ids below are
     * primitive longs that default to 0.
     */
    public Long tradeId;
    /**
     * The sender's character id.
     */
    public long cryptoSenderCharId;
    /**
     * The receiver's character id.
     */
    public long cryptoReceiverCharId;
    public String cryptoSenderWalletAddress;
    public String cryptoReceiverWalletAddress;
    public String aspectDefinitionHash;
    public long amountToTransfer;
    public List<CryptoTradeObjectData> tokenObjects;
    public Long gameId;
    public CryptoCurrency currency;
    public Long universeTick;
}
