/*
 * Keeps a per-aspect list that is allocated lazily and then reused. It hands out a read-only view
 * for reading and the backing list for writing, and stale contents are cleared rather than
 * reallocated.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable1Args;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListCache<T> extends CacheBase {

    private List<T> list;
    private List<T> list_view;

    public ListCache(UPAspect<?> aspect) {
        super(aspect);
    }

    @Override
    public void clear() {
        super.clear();
        if (list != null)
            list.clear();
    }

    /**
     * Returns a read-only view of this list.
     */
    public List<T> get() {
        if (!isSet()) {
            clear();
        }
        setupList();
        return list_view;
    }

    /**
     * Used for modifying the list
     */
    public List<T> getForUpdate() {
        if (!isSet()) {
            clear();
        }
        setupList();

        // Calls onChange before returning the writable list, so the base class hears of the change
        // before the caller mutates it.
        onChange();

        return list;
    }

    /**
     * Returns a read-only view of this list
     */
    public List<T> get(Callable1Args<List<T>> generator) {
        // Regenerates only while not set: the list is emptied and refilled by the generator;
        // otherwise the existing view is returned without calling the generator.
        if (!isSet()) {
            setupList();
            onChange();
            list.clear();
            generator.call(list);
        }

        return list_view;
    }

    private void setupList() {
        if (list != null)
            return;

        list = new ArrayList<>();
        list_view = Collections.unmodifiableList(list);
    }

}
