/*
 * Holds a client command together with its server-side job id, its client-side job id and a
 * remaining-time counter. The type parameters tie the request class to its response type, so
 * getClientRequest returns the specific request class without a cast.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.voidspace.shared.commands.ClientCommandRequest;
import com.elvovel.voidspace.shared.commands.ClientCommandRequestWrapper;
import com.elvovel.voidspace.shared.commands.ClientCommandResponse;

public class ClientCommandJobInfo<R extends ClientCommandResponse, T extends ClientCommandRequest<R>> {
    public String serverJobId;
    public String clientJobId;
    public ClientCommandRequestWrapper<T> clientRequestWrapper;
    public long timeLeftMs;

    /**
     * Leaves every reference null and timeLeftMs at 0, so getClientRequest throws until
     * clientRequestWrapper is assigned.
     */
    public ClientCommandJobInfo() {
    }

    /**
     * Wraps the given request; timeLeftMs is not set here and starts at 0.
     */
    public ClientCommandJobInfo(String serverJobId, String clientJobId, T clientRequest) {
        this.serverJobId = serverJobId;
        this.clientJobId = clientJobId;
        this.clientRequestWrapper = new ClientCommandRequestWrapper<>(clientRequest);
    }

    public T getClientRequest() {
        return clientRequestWrapper.request;
    }

    @Override
    public String toString() {
        return "ClientCommandJobInfo{" +
                "serverJobId='" + serverJobId + '\'' +
                ", clientJobId='" + clientJobId + '\'' +
                ", clientRequestWrapper=" + clientRequestWrapper +
                ", timeLeftMs=" + timeLeftMs +
                '}';
    }
}
