package com.elvovel.database.framework.entities;

import com.elvovel.database.framework.OrderDefMode;
import com.elvovel.database.framework.SnakeCaseKind;
import com.elvovel.database.framework.StoreMapAsEmbeddedEntity;
import com.elvovel.database.framework.StoreUnindexed;
import com.google.appengine.api.datastore.Key;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A credit package for sale: buying it gives creditAmount credits for priceInCents, or for the
 * payment processor's own price where one is set.
 */
@SnakeCaseKind
public class CreditPurchaseStoreItemEntity {
    private transient Key entityKey;

    public String name;
    @StoreUnindexed
    public String description;
    public String externalId;
    public long creditAmount;
    public long priceInCents;
    @StoreMapAsEmbeddedEntity(valueClass = Long.class)
    public Map<String, Long> processorPricesInCents = new LinkedHashMap<>();
    public int sortingField;
    @StoreUnindexed
    public String imageUrl;
    public OrderDefMode mode = OrderDefMode.INACTIVE;

    public CreditPurchaseStoreItemEntity() {
    }

    public CreditPurchaseStoreItemEntity(Key entityKey) {
        this.entityKey = entityKey;
    }

    public Key getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(Key entityKey) {
        this.entityKey = entityKey;
    }

    public long getCreditAmount() {
        return creditAmount;
    }

    /**
     * The processor's own price in cents if it has one, else the general price.
     */
    public long findPrice(String processor) {
        Long price = processor == null ? null : processorPricesInCents.get(processor);
        return price != null ? price : priceInCents;
    }
}
