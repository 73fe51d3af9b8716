/*
 * Builds a SinglePlayerHandler for a client and hands it back through a callback.
 */
package com.elvovel.voidspace.client;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.voidspace.client.singleplayer.SinglePlayerHandler;

public interface SinglePlayerHandlerFactory {
    void createSinglePlayerHandler(GameClient client, Callable1Args<SinglePlayerHandler> callback);
}
