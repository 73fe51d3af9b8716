package com.elvovel.common.shared.networking;

import java.io.Serializable;

public interface NetworkConnection extends Serializable
{

    public void close(String reason, boolean isWarning);

    public void sendMessage(String message);

    /**
     * Gets the ID of the session associated with the connection
     */
    public String getSessionId();

}
