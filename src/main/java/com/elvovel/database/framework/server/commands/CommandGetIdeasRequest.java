/*
 * User request without fields; its generic type fixes the response as CommandIdeasResponse.
 */
package com.elvovel.database.framework.server.commands;

public class CommandGetIdeasRequest extends CommandUserBaseRequest<CommandIdeasResponse> {
}
