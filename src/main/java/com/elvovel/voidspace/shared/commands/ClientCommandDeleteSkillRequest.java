/*
 * Request carrying a skill id, typed to receive a ClientCommandMessageResponse; getType returns
 * null.
 */
package com.elvovel.voidspace.shared.commands;

public class ClientCommandDeleteSkillRequest implements ClientCommandRequest<ClientCommandMessageResponse> {
    public Long id;
    @Override
    public String getType() {
        return null;
    }
}
