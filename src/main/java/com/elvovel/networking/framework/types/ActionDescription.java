package com.elvovel.networking.framework.types;

/**
 * The name and description of an action as shown to the player.
 */
public class ActionDescription {
    private final String name;
    private final String description;

    public ActionDescription(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "ActionDescription[" + name + ": " + description + "]";
    }
}
