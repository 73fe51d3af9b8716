/*
 * Holds three boolean generate flags, a live data public id, a location vector, and game and spawn
 * config ids.
 */
package com.elvovel.database.framework.server.commands;

import com.elvovel.common.shared.math.UPVector;

public class CommandGenerateSpawnObjectsRequest {
    public String liveDataPublicId;
    public boolean generateSuit;
    public boolean generateShip;
    public boolean generateAdditionalObjects;
    public UPVector location;
    public long gameId;
    public long spawnConfigId;
}
