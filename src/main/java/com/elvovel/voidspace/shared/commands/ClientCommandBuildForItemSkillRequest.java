/*
 * Build request variant for item skills that adds nothing to the shared build payload.
 */
package com.elvovel.voidspace.shared.commands;

public class ClientCommandBuildForItemSkillRequest extends ClientCommandBuildBaseRequest {
}
