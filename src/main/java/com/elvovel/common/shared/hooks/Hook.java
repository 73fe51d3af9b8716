/*
 * Holds a lazily created, insertion-ordered set of callables together with a fixed argument count.
 * Readers call get(false) or getAsCopy and get an empty set until get(true) first creates the set
 * under a lock on the hook.
 */
package com.elvovel.common.shared.hooks;

import com.elvovel.common.shared.callable.Callable;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class Hook<C extends Callable> {
    private Set<C> callables;
    private final int numArgs;

    Hook(int numArgs){
        this.numArgs = numArgs;
    }

    public int getNumArgs() {
        return numArgs;
    }

    Set<C> get(boolean create) {
        if (callables == null) {
            if(!create)
                return Collections.emptySet();
            synchronized (this) {
                // Checked again inside the lock so that threads which both passed the first check
                // create only one set.
                if (callables == null)
                    callables = new LinkedHashSet<>();
            }
        }
        return callables;
    }

    Set<C> getAsCopy() {
        if (callables == null)
            return Collections.emptySet();
        else {
            return new LinkedHashSet<>(callables);
        }
    }
}
