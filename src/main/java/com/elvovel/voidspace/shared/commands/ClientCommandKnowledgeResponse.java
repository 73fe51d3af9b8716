/*
 * Reply holding a list of knowledge data entries for the knowledge request.
 */
package com.elvovel.voidspace.shared.commands;

import com.elvovel.database.framework.shared.KnowledgeData;

import java.util.List;

public class ClientCommandKnowledgeResponse implements ClientCommandResponse{
    public List<KnowledgeData> knowledgeData;
}
