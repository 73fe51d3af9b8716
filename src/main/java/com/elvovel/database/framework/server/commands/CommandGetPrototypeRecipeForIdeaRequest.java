/*
 * Recipe lookup request that adds nothing beyond the inherited id.
 */
package com.elvovel.database.framework.server.commands;

public class CommandGetPrototypeRecipeForIdeaRequest extends CommandGetRecipeBaseRequest {
}
