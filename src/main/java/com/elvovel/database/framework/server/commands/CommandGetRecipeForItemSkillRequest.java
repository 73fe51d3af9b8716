/*
 * Recipe lookup request with only the inherited id field.
 */
package com.elvovel.database.framework.server.commands;

public class CommandGetRecipeForItemSkillRequest extends CommandGetRecipeBaseRequest {
}
