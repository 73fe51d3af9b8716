/*
 * Narrows the generic list-item action handler to inventory list items; subclasses react to a
 * named action on an item.
 */
package com.elvovel.gamecomponents.client.dialogs;

import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;

/**
 * Action handler for {@link GCInventoryListItem}s.
 */
public abstract class GCInventoryItemActionHandler extends GCListItemActionHandler<GCInventoryListItem> {
    protected abstract void handleActionBtn(GCInventoryListItem item, String actionName);
}
