/*
 * Possible outcomes of an invention attempt: SUCCESS, ERROR, KNOWLEDGE_INCREASED or
 * KNOWS_EVERYTHING.
 */
package com.elvovel.database.framework.shared.commands.simple;

public enum InventionResult {
        SUCCESS,
        ERROR,
        KNOWLEDGE_INCREASED,
        KNOWS_EVERYTHING
}
