/*
 * Base recipe request carrying an id and typed to receive a ClientCommandRecipeResponse; its
 * subclasses here keep the null type.
 */
package com.elvovel.voidspace.shared.commands;

public abstract class ClientCommandGetRecipeBaseRequest implements ClientCommandRequest<ClientCommandRecipeResponse> {
    public Long id;

    @Override
    public String getType() {
        return null;
    }
}
