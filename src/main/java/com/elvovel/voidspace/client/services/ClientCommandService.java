/*
 * Sends command requests to the server as packets and routes each reply back to the handlers given
 * for it. doExecute serializes the parameters with the command definition and gives the request a
 * new numeric id. It then stores a CommandJob under that id and sends the packet. When a
 * CommandResponsePacket arrives, handleCommandResponse removes the job by id and calls either the
 * error handler or, after deserializing the data, the response handler. Cancelling removes the job
 * first, so a reply that arrives later finds nothing and is dropped.
 */
package com.elvovel.voidspace.client.services;

import com.elvovel.common.shared.callable.Callable;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef;
import com.elvovel.html5engine.shared.Callables;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.InvalidJobException;
import com.elvovel.voidspace.shared.commands.ClientCommandException;
import com.elvovel.voidspace.shared.commands.ClientCommandSimpleCommandRequest;
import com.elvovel.voidspace.shared.commands.ClientCommandSimpleCommandResponse;
import com.elvovel.voidspace.shared.commands.CommandService;
import com.elvovel.voidspace.shared.communication.packets.CommandCancelPacket;
import com.elvovel.voidspace.shared.communication.packets.CommandRequestPacket;
import com.elvovel.voidspace.shared.communication.packets.CommandResponsePacket;

import java.util.Map;
import java.util.TreeMap;

public class ClientCommandService extends CommandService {

    public ClientCommandService(GameClient gameClient) {
        this.gameClient = gameClient;
    }

    /**
     * Counter for job ids. It starts at 0 and is pre-incremented, so the first job id is "1".
     */
    private long id = 0;
    /**
     * Pending jobs keyed by id string; an entry lives from the send until its response arrives or
     * it is cancelled. TreeMap orders the keys as strings, so "10" sorts before "2", but lookups
     * only use exact keys.
     */
    private final Map<String, CommandJob> jobs = new TreeMap<String, CommandJob>();
    private final GameClient gameClient;

    @Override
    protected void doExecute(SimpleCommandDef<?, ?> commandDef, Callable responseHandler, Callable1Args<Exception> errorHandler, Object... params) {
        ClientCommandSimpleCommandRequest request = new ClientCommandSimpleCommandRequest();
        request.data = commandDef.serializeRequest(params);
        request.commandName = commandDef.name;
        String jobId = String.valueOf(++id);
        CommandRequestPacket packet = new CommandRequestPacket();
        packet.id = jobId;
        packet.request = request;
        // The job is stored before the packet goes out, so a reply handled during sendPacket would
        // still find it.
        jobs.put(jobId, new CommandJob(commandDef, responseHandler, errorHandler));
        gameClient.getPacketSystem().sendPacket(packet);
    }

    protected void onResponse(CommandJob job, ClientCommandSimpleCommandResponse response) {
        // A null job means nothing is waiting, so there is no handler to call.
        if (job == null) return;
        // The definition that serialized the request also decodes the reply, and the resulting
        // array becomes the handler's arguments through Callables.call.
        Object[] data = job.def.deserializeResponse(response.data);
        Callables.call(job.responseHandler, data);
    }

    protected void onError(CommandJob job, ClientCommandException exception) {
        if (job == null) return;
        job.errorHandler.call(exception);
    }

    public boolean cancel(String jobId) throws InvalidJobException {
        // Removing the job first means handleCommandResponse drops any later response for this id.
        // The cancel packet is sent and true is returned whether or not the id was pending.
        jobs.remove(jobId);
        CommandCancelPacket packet = new CommandCancelPacket();
        packet.jobId = jobId;
        gameClient.getPacketSystem().sendPacket(packet);
        return true;
    }

    public void handleCommandResponse(CommandResponsePacket packet) {
        // The job is removed rather than read, so each job is answered at most once; a duplicate
        // or unknown id is ignored.
        CommandJob job = jobs.remove(packet.id);
        if (job == null) return;
        // An exception in the response wins: the error handler runs and the response data is not
        // decoded.
        if (packet.response.exception != null)
            onError(job, packet.response.exception);
        else
            onResponse(job, packet.response.response);
    }

    /**
     * Holds what a reply needs: the definition used to decode it and the two callbacks.
     */
    private static class CommandJob {
        public CommandJob(SimpleCommandDef<?, ?> def, Callable responseHandler, Callable1Args<Exception> errorHandler) {
            this.def = def;
            this.responseHandler = responseHandler;
            this.errorHandler = errorHandler;
        }

        private final SimpleCommandDef<?, ?> def;
        private final Callable responseHandler;
        private final Callable1Args<Exception> errorHandler;

    }

}
