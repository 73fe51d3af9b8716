/*
 * Holds store orders keyed by string. A wrapped getter and setter pair converts each StoreOrder to
 * and from a SerializationWrapper, so the interface-typed values can pass through serialization.
 */
package com.elvovel.database.framework.shared.store;

import com.elvovel.gefcommon.shared.elements.StoreOrder;
import com.elvovel.json.shared.serialization.SerializationWrapper;

import java.util.Map;
import java.util.TreeMap;

/**
 * POJO for a Map<String, StoreOrder>
 */
public class StoreOrderMap {

    public Map<String, StoreOrder> storeOrders = new TreeMap<>();

    public StoreOrderMap() {
    }

    public StoreOrderMap(Map<String, StoreOrder> storeOrders) {
        this.storeOrders = storeOrders;
    }

    /**
     * Unlike StoreOrderData, there is no null check here, so storeOrders must be non-null when
     * this is called.
     */
    public Map<String, SerializationWrapper> getWrappedStoreOrders() {
        Map<String, SerializationWrapper> wrapped = new TreeMap<>();

        for (Map.Entry<String, StoreOrder> entry : storeOrders.entrySet()) {
            wrapped.put(entry.getKey(), new SerializationWrapper(entry.getValue()));
        }

        return wrapped;

    }

    public void setWrappedStoreOrders(Map<String, SerializationWrapper> wrapped) {

        // Refills the existing map in place, so it must be mutable, and every wrapper must hold a
        // StoreOrder for the cast to succeed.
        storeOrders.clear();
        for (Map.Entry<String, SerializationWrapper> entry : wrapped.entrySet()) {
            storeOrders.put(entry.getKey(), (StoreOrder) entry.getValue().getValue());
        }

    }

    /**
     * Returns the live map rather than a copy.
     */
    public Map<String, StoreOrder> getStoreOrders() {
        return storeOrders;
    }
}
