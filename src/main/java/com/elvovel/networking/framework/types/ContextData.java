/*
 * Holds one level of the context stack: the object being worked on, its tick, read-only flag,
 * pending re-entries and optional key set, plus a link to the level below. Instances are pooled,
 * so clear restores every field to its initial value.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.util.Log;
import com.elvovel.networking.framework.PermissionKeySet;

public class ContextData {

    public UPObject object;
    public ContextData parentContext;
    public boolean readOnly;
    /**
     * Integer.MIN_VALUE marks an entry whose tick has not been set.
     */
    public int tick = Integer.MIN_VALUE;
    public boolean cancelRunningEvent;
    public int internalDepth = 0;

    public PermissionKeySet currentPermissionKeySet;

    public void clear() {
        readOnly = false;
        object = null;
        tick = Integer.MIN_VALUE;
        parentContext = null;
        cancelRunningEvent = false;
        internalDepth = 0;
        currentPermissionKeySet = null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        toString(sb);
        return sb.toString();
    }

    /**
     * Recurses into the parent before appending, so levels print from the bottom of the stack up.
     */
    protected void toString(final StringBuilder sb) {
        if (sb.length() > 5000) {
            Log.error("Overly long context-stack detected in toString()", new LongContextStackException());
            return;
        }

        if (parentContext != null) {
            parentContext.toString(sb);
        }
        sb.append("<-[").append(object.getUid()).append(",tick=").append(tick).append(readOnly ? ",readOnly" : "").append(",idepth=").append(internalDepth).append("]");
    }

    /**
     * Walks up to the nearest level that set a key set, returning PermissionKeySet.EMPTY if none
     * did. Example: a source entered with key set K and a target entered with null give K for the
     * target.
     */
    public PermissionKeySet getPermissionKeySet() {
        if (currentPermissionKeySet != null) {
            return currentPermissionKeySet;
        } else if (parentContext != null) {
            return parentContext.getPermissionKeySet();
        } else {
            return PermissionKeySet.EMPTY;
        }
    }
}
