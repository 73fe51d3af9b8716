package com.elvovel.networking.framework.reflection;

/**
 * Common part of the reflection data of an aspect class's members (fields, links, caches, event
 * types, actions): the member's name, its description, and its index, which AspectMetaClass sets
 * after the indices its ancestors use.
 */
public abstract class MetaClassData {

    public final String name;
    public final String description;
    int index = -1;

    protected MetaClassData(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + " #" + index + "]";
    }
}
