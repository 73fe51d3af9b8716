/*
 * Base for user requests that look up a recipe by a nullable Long id.
 */
package com.elvovel.database.framework.server.commands;

public abstract class CommandGetRecipeBaseRequest extends CommandUserBaseRequest<CommandRecipeResponse> {
    public Long id;
}
