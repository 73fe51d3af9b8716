package com.elvovel.standin.game;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommandRegistry;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.voidspace.shared.GameCommands;
import com.elvovel.voidspace.shared.commands.ClientCommandException;
import com.elvovel.voidspace.shared.commands.ClientCommandResponseWrapper;
import com.elvovel.voidspace.shared.commands.ClientCommandSimpleCommandResponse;
import com.elvovel.voidspace.shared.commands.ClientCommandSimpleCommandRequest;
import com.elvovel.voidspace.shared.communication.packets.AdminCommandPacket;
import com.elvovel.voidspace.shared.communication.packets.MessagePacket;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in game server (not the game's real server): answers the commands the game sends. A
 * CommandRequestPacket is read through the first commit's command definitions and handed to the
 * handler registered for its command; the handlers answer from what players stored or set
 * (StandInPlayerData: action bar, books, map markers, store orders, currencies; StandInPlayerCommands:
 * spawn locations, ratings, tutorial, pass codes). Whatever else is
 * asked for (change log, inventions, quests...) is the real server's data, which the stand-in does
 * not hold, so the answer is the command error the client shows. An admin command the client
 * could not run itself gets the server error message the console prints.
 */
class StandInCommands {

    private static final Logger log = Logger.getLogger(StandInCommands.class);

    /** One command's answer from the request's arguments, for the connection's character. */
    interface Handler {
        Object[] answer(StandInClientConnection connection, Object[] args) throws ClientCommandException;
    }

    /** The commands answered from the stand-in's state, each put here by its class; any other gets the error answer. */
    private final Map<SimpleCommandDef<?, ?>, Handler> handlers = new HashMap<>();
    private final StandInPlayerData playerData = new StandInPlayerData();
    private final StandInPlayerCommands playerCommands = new StandInPlayerCommands();
    private final StandInMapCells mapCells = new StandInMapCells(playerData);

    StandInCommands() {
        // Loading the definitions registers them by name.
        SimpleCommandRegistry.INSTANCE.getCommandDef(SimpleCommands.CMD_Test.name);
        SimpleCommandRegistry.INSTANCE.getCommandDef(GameCommands.CMD_Test.name);
        playerData.register(handlers);
        playerCommands.register(handlers);
    }

    StandInPlayerData getPlayerData() {
        return playerData;
    }

    StandInMapCells getMapCells() {
        return mapCells;
    }

    /** The uid of the object whose spawn location the character claimed; null while it has none. */
    synchronized String characterSpawn(long charId) {
        return playerCommands.characterSpawn(charId);
    }

    synchronized ClientCommandResponseWrapper answer(StandInClientConnection connection, ClientCommandSimpleCommandRequest request) {
        ClientCommandResponseWrapper wrapper = new ClientCommandResponseWrapper();
        SimpleCommandDef<?, ?> def = SimpleCommandRegistry.INSTANCE.getCommandDef(request.commandName);
        if (def == null) {
            wrapper.exception = new ClientCommandException("Unknown command " + request.commandName);
        } else {
            Object[] args = def.deserializeRequest(request.data);
            Handler handler = handlers.get(def);
            try {
                if (handler == null)
                    throw new ClientCommandException(def.name + " needs the game server's data, which this stand-in server does not hold");
                ClientCommandSimpleCommandResponse response = new ClientCommandSimpleCommandResponse();
                response.data = def.serializeResponse(handler.answer(connection, args));
                wrapper.response = response;
            } catch (ClientCommandException ex) {
                wrapper.exception = ex;
            } catch (RuntimeException ex) {
                // the aspects' own refusals, such as a pass code of the wrong format
                wrapper.exception = new ClientCommandException(ex.getMessage() != null ? ex.getMessage() : ex.toString());
            }
        }
        log.info(connection + " sent command " + request.commandName + ": " + (wrapper.exception == null ? "answered" : wrapper.exception.getMessage()));
        return wrapper;
    }

    MessagePacket answer(AdminCommandPacket packet) {
        MessagePacket message = new MessagePacket();
        message.messageType = MessagePacket.MessageType.SERVER_ERROR;
        message.message = "The admin command '" + packet.getCommand() + "' is not available on this server";
        return message;
    }
}
