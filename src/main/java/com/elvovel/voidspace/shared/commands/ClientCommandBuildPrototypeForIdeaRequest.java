/*
 * Build request variant for idea prototypes, with no fields beyond the shared build payload.
 */
package com.elvovel.voidspace.shared.commands;

public class ClientCommandBuildPrototypeForIdeaRequest extends ClientCommandBuildBaseRequest {
}
