/*
 * Recipe request variant for idea prototypes that has only the inherited id field.
 */
package com.elvovel.voidspace.shared.commands;

public class ClientCommandGetPrototypeRecipeForIdeaRequest extends ClientCommandGetRecipeBaseRequest {
}
