package com.elvovel.voidspace.shared.services;

import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.gui.VoidspaceInventoryItem;

/**
 * Implemented by services that offer item-related functionality of their own,
 * such as deciding whether an item can be jettisoned and collecting item information.
 */
public interface ItemRelatedService {

    /**
     * Reports whether this service allows the given inventory item to be jettisoned.
     */
    boolean canJettison(VoidspaceInventoryItem item);

    /**
     * Adds this service's details about the referenced item to the collector.
     */
    void collectItemInfo(UPObjectReference itemRef, InspectionInfoCollector collector);
}
