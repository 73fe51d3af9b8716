/*
 * Recipe lookup request that adds a marker string to the inherited id.
 */
package com.elvovel.database.framework.server.commands;

public class CommandGetRecipeForStructureSkillRequest extends CommandGetRecipeBaseRequest {
    public String marker;
}
