/*
 * Process-wide map from command name to definition, filled by SimpleCommandDef's builder and read
 * by name. Every access locks the map, so registration and lookup can run on different threads.
 */
package com.elvovel.database.framework.shared.commands.simple;

import java.util.HashMap;
import java.util.Map;

public class SimpleCommandRegistry {
    public static final SimpleCommandRegistry INSTANCE = new SimpleCommandRegistry();

    private final Map<String, SimpleCommandDef> commandDefs = new HashMap<>();

    /**
     * Package-private, so only code in this package, such as the builder's build, can add entries;
     * a duplicate name throws and leaves the first definition in place.
     */
    final void register(SimpleCommandDef def) {
        synchronized (commandDefs) {
            if (commandDefs.containsKey(def.name))
                throw new IllegalStateException("SimpleCommandDef with name " + def.name + " already registered");

            commandDefs.put(def.name, def);
        }
    }

    /**
     * Returns null for a name that was never registered.
     */
    public SimpleCommandDef getCommandDef(String name) {
        synchronized (commandDefs) {
            return commandDefs.get(name);
        }
    }
}
