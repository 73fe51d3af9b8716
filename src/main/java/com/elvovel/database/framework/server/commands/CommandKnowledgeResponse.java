/*
 * Response holding the list of KnowledgeData entries.
 */
package com.elvovel.database.framework.server.commands;

import com.elvovel.database.framework.shared.KnowledgeData;

import java.util.List;

public class CommandKnowledgeResponse {
    public List<KnowledgeData> knowledgeData;
}
