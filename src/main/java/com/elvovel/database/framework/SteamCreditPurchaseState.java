package com.elvovel.database.framework;

/**
 * <p>
 * CREATED - During init, before invoking steam api
 * STEAM_INIT - steam: InitTxn result OK
 * AUTH_FAILED - steam: InitTxn result fail
 * ERROR - Error occurred during init or finalization
 * PENDING_USER_AGREEMENT - steam: finalize pending user agreement
 * STEAM_FINALIZED - steam: finalized txn
 * FINISHED - order complete
 */
public enum SteamCreditPurchaseState {
    CREATED, STEAM_INIT, AUTH_FAILED, ERROR, PENDING_USER_AGREEMENT, STEAM_FINALIZED, FINISHED
}
