/*
 * Build request variant for structure skills that also carries a marker object reference.
 */
package com.elvovel.voidspace.shared.commands;

import com.elvovel.networking.framework.types.UPObjectReference;

public class ClientCommandBuildForStructureSkillRequest extends ClientCommandBuildBaseRequest {
    public UPObjectReference marker;
}
