/*
 * Lists the game objects to create and to update, and the uids of the objects to remove.
 */
package com.elvovel.database.framework.server.commands;

import com.elvovel.vsdata.shared.objects.UPGameObject;

import java.util.List;

public class CommandUpdateSimulationResponse {
    public List<UPGameObject> objectsToCreate;
    public List<UPGameObject> objectsToUpdate;
    public List<String> uidsToRemove;
}
