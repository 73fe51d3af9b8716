/*
 * Order requirement: quantity, object uid, labels and a raw List of field filters.
 */
package com.elvovel.gefcommon.shared.elements;

import java.util.List;

public interface StoreOrderRequirement {

    Long getQuantity();

    String getObjUid();

    String getName();

    String getKey();

    String getIconName();

    List getFieldFilters();

}
