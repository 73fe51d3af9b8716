/*
 * Output of CMD_CompleteInvention. It holds an InventionResult, the primary and focus object uids,
 * the uids to remove, the objects to create and update, and the ideas added.
 */
package com.elvovel.database.framework.server.commands.simple;

import com.elvovel.database.framework.shared.commands.simple.InventionResult;
import com.elvovel.vsdata.shared.IdeaData;
import com.elvovel.vsdata.shared.objects.UPGameObject;

import java.util.List;

public class InventionCompletionResponse {
    public InventionResult result;
    public String primaryObjectUid;
    public String focusObjectUid;
    public List<String> uidsToRemove;
    public List<UPGameObject> objectsToCreate;
    public List<UPGameObject> objectsToUpdate;
    public List<IdeaData> addedIdeas;
}
