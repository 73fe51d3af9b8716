package com.elvovel.vsdata.shared;

import com.elvovel.json.shared.JSONObject;

/**
 * One way to spawn, as offered in the spawn selection; spawnParams carries what the chosen
 * spawnType needs.
 */
public class SpawnOptionData {
    public String spawnType;
    public String name;
    public String description;
    public String iconKey;
    public JSONObject spawnParams;

    public SpawnOptionData() {
    }

    public SpawnOptionData(String spawnType, String name, String description, String iconKey) {
        this(spawnType, name, description, iconKey, null);
    }

    public SpawnOptionData(String spawnType, String name, String description, String iconKey, JSONObject spawnParams) {
        this.spawnType = spawnType;
        this.name = name;
        this.description = description;
        this.iconKey = iconKey;
        this.spawnParams = spawnParams;
    }
}
