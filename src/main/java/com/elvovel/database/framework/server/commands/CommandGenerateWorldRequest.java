/*
 * Holds a game id, the gamefield width and height, and a map from string keys to float config
 * values.
 */
package com.elvovel.database.framework.server.commands;

import com.elvovel.json.shared.serialization.SerializedDataMap;

public class CommandGenerateWorldRequest {
    public long gameId;
    public int gamefieldWidth;
    public int gamefieldHeight;
    public SerializedDataMap<String, Float> worldConfig;
}
