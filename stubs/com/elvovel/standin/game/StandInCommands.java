package com.elvovel.standin.game;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommandRegistry;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.voidspace.shared.GameCommands;
import com.elvovel.voidspace.shared.commands.ClientCommandException;
import com.elvovel.voidspace.shared.commands.ClientCommandResponseWrapper;
import com.elvovel.voidspace.shared.commands.ClientCommandSimpleCommandRequest;
import com.elvovel.voidspace.shared.communication.packets.AdminCommandPacket;
import com.elvovel.voidspace.shared.communication.packets.MessagePacket;

/**
 * Stand-in game server (not the game's real server): answers the commands the game sends. A
 * CommandRequestPacket is read through the first commit's command definitions; what they ask for
 * (change log, inventions, quests, action bar, ratings...) is the real server's data, which the
 * stand-in does not hold, so the answer is the command error the client shows. An admin command
 * the client could not run itself gets the server error message the console prints.
 */
class StandInCommands {

    private static final Logger log = Logger.getLogger(StandInCommands.class);
    private final StandInPlayerCommands playerCommands = new StandInPlayerCommands();

    StandInCommands() {
        // Loading the definitions registers them by name.
        SimpleCommandRegistry.INSTANCE.getCommandDef(SimpleCommands.CMD_Test.name);
        SimpleCommandRegistry.INSTANCE.getCommandDef(GameCommands.CMD_Test.name);
    }

    ClientCommandResponseWrapper answer(StandInClientConnection connection, ClientCommandSimpleCommandRequest request) {
        ClientCommandResponseWrapper players = playerCommands.answer(connection, request);
        if (players != null) return players;
        ClientCommandResponseWrapper wrapper = new ClientCommandResponseWrapper();
        SimpleCommandDef<?, ?> def = SimpleCommandRegistry.INSTANCE.getCommandDef(request.commandName);
        if (def == null) {
            wrapper.exception = new ClientCommandException("Unknown command " + request.commandName);
        } else {
            def.deserializeRequest(request.data);
            wrapper.exception = new ClientCommandException(def.name + " needs the game server's data, which this stand-in server does not hold");
        }
        log.info(connection + " sent command " + request.commandName + ": " + wrapper.exception.getMessage());
        return wrapper;
    }

    MessagePacket answer(AdminCommandPacket packet) {
        MessagePacket message = new MessagePacket();
        message.messageType = MessagePacket.MessageType.SERVER_ERROR;
        message.message = "The admin command '" + packet.getCommand() + "' is not available on this server";
        return message;
    }
}
