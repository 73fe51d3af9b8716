/*
 * A store order for a character key, with offer and payment requirement maps, a transaction count
 * and maximum, and a state.
 */
package com.elvovel.gefcommon.shared.elements;

import java.util.Map;

public interface StoreOrder {
    enum StoreOrderState {
        Active, Inactive, Completed
    }

    String getStoreOrderKey();

    String getCharacterKey();

    Long getMaxTransactions();

    Long getTransactions();

    StoreOrderState getStoreOrderState();

    Map<String, StoreOrderRequirement> getOfferRequirements();

    Map<String, StoreOrderRequirement> getPaymentRequirements();

}
