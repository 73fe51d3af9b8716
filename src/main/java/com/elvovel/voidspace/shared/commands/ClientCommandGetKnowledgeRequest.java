/*
 * Request with no fields whose reply is a list of knowledge data; getType returns null.
 */
package com.elvovel.voidspace.shared.commands;

public class ClientCommandGetKnowledgeRequest implements ClientCommandRequest<ClientCommandKnowledgeResponse> {
    @Override
    public String getType() {
        return null;
    }
}
