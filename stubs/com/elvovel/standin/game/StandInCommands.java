package com.elvovel.standin.game;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.voidspace.shared.commands.ClientCommandException;
import com.elvovel.voidspace.shared.commands.ClientCommandResponseWrapper;
import com.elvovel.voidspace.shared.commands.ClientCommandSimpleCommandRequest;

/**
 * Stand-in game server (not the game's real server): answers the commands the game sends in
 * CommandRequestPackets. Their answers would need the real server's data, so each gets the
 * command error the client shows.
 */
class StandInCommands {

    private static final Logger log = Logger.getLogger(StandInCommands.class);

    ClientCommandResponseWrapper answer(StandInClientConnection connection, ClientCommandSimpleCommandRequest request) {
        log.info(connection + " sent command " + request.commandName);
        ClientCommandResponseWrapper wrapper = new ClientCommandResponseWrapper();
        wrapper.exception = new ClientCommandException("The command " + request.commandName + " is not available on this server");
        return wrapper;
    }
}
