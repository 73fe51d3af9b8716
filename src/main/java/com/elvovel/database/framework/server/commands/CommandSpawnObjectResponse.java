/*
 * Spawn result: a suit, a ship, the character's live data, and lists of world objects and
 * additional objects.
 */
package com.elvovel.database.framework.server.commands;

import com.elvovel.database.framework.shared.CharacterLiveData;
import com.elvovel.vsdata.shared.objects.UPGameObject;

import java.util.List;

public class CommandSpawnObjectResponse {
    public UPGameObject suit;
    public UPGameObject ship;
    public CharacterLiveData characterLiveData;
    public List<UPGameObject> worldObjects;
    public List<UPGameObject> additionalObjects;
}
