/*
 * Trade states, each tagged with whether it is final. FAILED and SUCCEEDED are completed and
 * IN_PROGRESS is not, and isCompleted returns that flag.
 */
package com.elvovel.database.framework.server.commands.simple;

public enum CryptoTradeTokenStatus{
    IN_PROGRESS(false),
    FAILED(true),
    SUCCEEDED(true);

    private final boolean completed;

    private CryptoTradeTokenStatus(boolean completed){
        this.completed=completed;
    }

    public boolean isCompleted(){
        return completed;
    }
}
