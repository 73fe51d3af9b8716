/*
 * Holds named game object definitions loaded from a JSON map of name to UPGameObject, for
 * singleplayer spawning. It also owns a RandomizeObjectTransformer built from the simulator given
 * at construction.
 */
package com.elvovel.voidspace.client;

import com.badlogic.gdx.files.FileHandle;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.voidspace.shared.RandomizeObjectTransformer;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.vsdata.shared.objects.UPGameObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SingleplayerConstructDatabase {
    private final Logger log = Logger.getLogger(SingleplayerConstructDatabase.class);

    private final Map<String, UPGameObject> objects = new HashMap<>();

    private final RandomizeObjectTransformer gameObjectTransformer;

    public SingleplayerConstructDatabase(VoidspaceSimulator simulator) {
        gameObjectTransformer = new RandomizeObjectTransformer(simulator);
    }

    public void load(FileHandle file) {
        // A null or missing file only logs an error and leaves the map unchanged.
        if (file == null || !file.exists()) {
            log.error("This running configuration does not support singleplayer item spawning");
            return;
        }

        final String jsonData = file.readString();
        // putAll merges, so a later load overwrites entries with the same name and keeps the
        // others.
        objects.putAll(SerializerFactory.deserializeMap(jsonData, String.class, UPGameObject.class));
        log.info("Singleplayer construct definition file was loaded successfully.");
    }

    public Set<String> getDefinedConstructNames(){
        // Returns the map's live key set, so it reflects later loads.
        return objects.keySet();
    }

    public UPGameObject get(String name){
        // Returns null for a name that no load defined.
        return objects.get(name);
    }

    public RandomizeObjectTransformer getGameObjectTransformer() {
        return gameObjectTransformer;
    }
}
