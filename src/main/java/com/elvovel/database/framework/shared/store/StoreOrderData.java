/*
 * Holds one store order: the requirements a character offers and those it asks in payment, each a
 * string-keyed map of StoreOrderRequirement, plus a transaction limit, a transaction counter and a
 * state. Both argument constructors default a missing counter to 0 and a missing state to Active.
 * The short constructor leaves the order and character keys null for later assignment. The wrapped
 * getter and setter pairs convert each requirement map to and from SerializationWrapper values.
 * Each setter refills the map the order already holds rather than replacing it.
 */
package com.elvovel.database.framework.shared.store;

import com.elvovel.gefcommon.shared.elements.StoreOrder;
import com.elvovel.gefcommon.shared.elements.StoreOrderRequirement;
import com.elvovel.json.shared.serialization.SerializationWrapper;

import java.util.Map;
import java.util.TreeMap;

/**
 * POJO for a StoreOrder
 */
public final class StoreOrderData implements StoreOrder {

    /**
     * No check in this class keeps transactions at or below this limit, and it may be null.
     */
    public Long maxTransactions; // The maximum number of transactions this StoreOrder should execute
    /**
     * The TreeMap default gives key-sorted iteration, but the constructors replace it with the
     * caller's map, so ordering and mutability then follow that map.
     */
    public Map<String, StoreOrderRequirement> offerRequirements = new TreeMap<>(); // The items and/or skills that are being offered
    public Map<String, StoreOrderRequirement> paymentRequirements = new TreeMap<>(); // The items and/or skills that are being requested as payment in return

    public String storeOrderKey; // The key of this StoreOrder
    public String characterKey; // The key of the Character that created this StoreOrder
    public StoreOrderState storeOrderState; // The state of this StoreOrder
    public Long transactions; // The number of times that this StoreOrder has been executed

    /* Constructors */
    public StoreOrderData() {
    }

    /**
     * Starts a new order with 0 transactions and the Active state; storeOrderKey and characterKey
     * stay null.
     */
    public StoreOrderData(Long maxTransactions, Map<String, StoreOrderRequirement> offerRequirements, Map<String, StoreOrderRequirement> paymentRequirements) {
        this.maxTransactions = maxTransactions;
        this.transactions = 0L;
        this.offerRequirements = offerRequirements;
        this.paymentRequirements = paymentRequirements;
        this.storeOrderState = StoreOrderState.Active;
    }

    /**
     * Null transactions become 0 and a null state becomes Active, so an order loaded without
     * either value reads as fresh and active. The two maps are kept as given and may be null.
     */
    public StoreOrderData(String storeOrderKey, String characterKey, Long maxTransactions, Long transactions, Map<String, StoreOrderRequirement> offerRequirements, Map<String, StoreOrderRequirement> paymentRequirements, StoreOrderState storeOrderState) {
        this.storeOrderKey = storeOrderKey;
        this.characterKey = characterKey;
        this.maxTransactions = maxTransactions;
        if (transactions == null) {
            this.transactions = 0L;
        } else {
            this.transactions = transactions;
        }
        this.offerRequirements = offerRequirements;
        this.paymentRequirements = paymentRequirements;
        if (storeOrderState == null) {
            this.storeOrderState = StoreOrderState.Active;
        } else {
            this.storeOrderState = storeOrderState;
        }
    }


    /**
     * Wraps each requirement under its own key. If offerRequirements is null it returns an empty
     * TreeMap, so the result is never null.
     */
    public Map<String, SerializationWrapper> getWrappedOfferRequirements() {
        Map<String, SerializationWrapper> wrapped = new TreeMap<>();

        if (offerRequirements != null) {
            for (Map.Entry<String, StoreOrderRequirement> entry : offerRequirements.entrySet()) {
                wrapped.put(entry.getKey(), new SerializationWrapper(entry.getValue()));
            }
        }

        return wrapped;

    }

    public void setWrappedOfferRequirements(Map<String, SerializationWrapper> wrapped) {

        // Refills the existing map in place, so offerRequirements must be non-null and mutable.
        // Each wrapper must hold a StoreOrderRequirement, or the cast throws ClassCastException.
        offerRequirements.clear();
        for (Map.Entry<String, SerializationWrapper> entry : wrapped.entrySet()) {
            offerRequirements.put(entry.getKey(), (StoreOrderRequirement) entry.getValue().getValue());
        }

    }

    /**
     * Same as the offer side: one wrapper per entry, and an empty map when paymentRequirements is
     * null.
     */
    public Map<String, SerializationWrapper> getWrappedPaymentRequirements() {
        Map<String, SerializationWrapper> wrapped = new TreeMap<>();

        if (paymentRequirements != null) {
            for (Map.Entry<String, StoreOrderRequirement> entry : paymentRequirements.entrySet()) {
                wrapped.put(entry.getKey(), new SerializationWrapper(entry.getValue()));
            }
        }

        return wrapped;

    }

    public void setWrappedPaymentRequirements(Map<String, SerializationWrapper> wrapped) {

        // Clears and refills the current payment map, which must therefore be non-null and
        // mutable; wrapped must be non-null too.
        paymentRequirements.clear();
        for (Map.Entry<String, SerializationWrapper> entry : wrapped.entrySet()) {
            paymentRequirements.put(entry.getKey(), (StoreOrderRequirement) entry.getValue().getValue());
        }

    }

    @Override
    public String getStoreOrderKey() {
        return storeOrderKey;
    }

    @Override
    public String getCharacterKey() {
        return characterKey;
    }

    @Override
    public Long getMaxTransactions() {
        return maxTransactions;
    }

    @Override
    public Long getTransactions() {
        return transactions;
    }

    @Override
    public StoreOrderState getStoreOrderState() {
        return storeOrderState;
    }

    /**
     * Returns the live map, so changes a caller makes show up in this order and in its wrapped
     * form.
     */
    @Override
    public Map<String, StoreOrderRequirement> getOfferRequirements() {
        return offerRequirements;
    }

    @Override
    public Map<String, StoreOrderRequirement> getPaymentRequirements() {
        return paymentRequirements;
    }
}
