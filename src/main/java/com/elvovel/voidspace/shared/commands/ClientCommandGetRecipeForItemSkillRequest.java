/*
 * Recipe request variant for item skills that has only the inherited id field.
 */
package com.elvovel.voidspace.shared.commands;

public class ClientCommandGetRecipeForItemSkillRequest extends ClientCommandGetRecipeBaseRequest {
}
