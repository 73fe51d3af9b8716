/*
 * Recipe request variant for structure skills that adds a marker object reference to the inherited
 * id.
 */
package com.elvovel.voidspace.shared.commands;

import com.elvovel.networking.framework.types.UPObjectReference;

public class ClientCommandGetRecipeForStructureSkillRequest extends ClientCommandGetRecipeBaseRequest {
    public UPObjectReference marker;
}
