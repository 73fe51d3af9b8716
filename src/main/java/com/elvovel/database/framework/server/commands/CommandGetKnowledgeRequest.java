/*
 * User request without fields whose response type is CommandKnowledgeResponse.
 */
package com.elvovel.database.framework.server.commands;

public class CommandGetKnowledgeRequest extends CommandUserBaseRequest<CommandKnowledgeResponse> {
}
