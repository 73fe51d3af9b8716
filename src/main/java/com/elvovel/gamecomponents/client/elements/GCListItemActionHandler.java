package com.elvovel.gamecomponents.client.elements;

import com.elvovel.common.shared.callable.Callable1Args;

/**
 * Keeps the selected item of a list and tells about changes of it. Items report clicks here; a
 * selection change marks the new item as selected and the former one as not.
 */
public abstract class GCListItemActionHandler<T extends GCListItem> {

    private T selectedItem;

    /**
     * Called after the selection changed, with the newly selected item (null when cleared).
     */
    protected abstract void onSelectionUpdate(T newItemSelection);

    /**
     * Called when an item is double clicked; it is already selected then.
     */
    protected void onDoubleClick(T item) {
    }

    public T getSelectedItem() {
        return selectedItem;
    }

    public boolean isItemSelected() {
        return selectedItem != null;
    }

    /**
     * Selects the item (null clears the selection). Selecting the selected item again changes nothing.
     */
    public void setSelection(T item) {
        if (item == selectedItem) return;
        if (selectedItem != null) selectedItem.setSelected(false);
        selectedItem = item;
        if (item != null) item.setSelected(true);
        onSelectionUpdate(item);
    }

    /** Forgets the selection without telling anyone, e.g. when the list gets rebuilt. */
    public void reset() {
        if (selectedItem != null) selectedItem.setSelected(false);
        selectedItem = null;
    }

    void itemClicked(T item) {
        setSelection(item);
    }

    void itemDoubleClicked(T item) {
        setSelection(item);
        onDoubleClick(item);
    }

    /**
     * A handler made of callables: one for selection changes, optionally one for double clicks.
     */
    public static class SimpleHandler<T extends GCListItem> extends GCListItemActionHandler<T> {
        private final Callable1Args<T> onSelect;
        private final Callable1Args<T> onDoubleClick;

        public SimpleHandler(Callable1Args<T> onSelect) {
            this(onSelect, null);
        }

        public SimpleHandler(Callable1Args<T> onSelect, Callable1Args<T> onDoubleClick) {
            this.onSelect = onSelect;
            this.onDoubleClick = onDoubleClick;
        }

        @Override
        protected void onSelectionUpdate(T newItemSelection) {
            if (onSelect != null) onSelect.call(newItemSelection);
        }

        @Override
        protected void onDoubleClick(T item) {
            if (onDoubleClick != null) onDoubleClick.call(item);
        }
    }
}
