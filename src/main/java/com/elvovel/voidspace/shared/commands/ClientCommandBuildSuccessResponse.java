/*
 * Reply to a successful build, holding a reference to the primary object and a skill name.
 */
package com.elvovel.voidspace.shared.commands;

import com.elvovel.networking.framework.types.UPObjectReference;

public class ClientCommandBuildSuccessResponse implements ClientCommandResponse {
    public UPObjectReference primaryObject;
    public String skillName;
}
