/*
 * Metadata for an action: a name and description held by MetaClassData plus the action, with
 * equality based on that action's reference.
 */
package com.elvovel.networking.framework.reflection;

import com.elvovel.networking.framework.types.Action;

public class ActionMetaData extends MetaClassData {
    public final Action action;

    public ActionMetaData(String name, String description, Action action) {
        super(name, description);
        this.action = action;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActionMetaData that = (ActionMetaData) o;

        // Name and description are ignored, so two entries for the same action object compare
        // equal.
        return action == that.action;
    }

    @Override
    public int hashCode() {
        return action.hashCode();
    }
}
