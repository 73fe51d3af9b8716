/*
 * Callback interface that receives an action name and carries it out.
 */
package com.elvovel.gamecomponents.client.selection;

public interface GCSelectionMenuActionHandler {
    void executeAction(String actionName);
}
