/*
 * A cart is a list of entries, each pairing a store item with a quantity. From the entries it
 * derives a total price, a total credit amount and a JSON form. Prices are looked up per item for
 * the processor name passed in, so totals differ by processor.
 */
package com.elvovel.database.framework;

import com.elvovel.database.framework.entities.CreditPurchaseStoreItemEntity;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCart {

    /**
     * The cart's only state; callers add and remove entries directly. An empty list gives totals
     * of zero and an empty "entries" array.
     */
    public final List<Entry> entries = new ArrayList<>();

    public static class Entry {
        public CreditPurchaseStoreItemEntity item;
        /**
         * Defaults to one, so an entry added without setting a quantity counts once.
         */
        public int quantity = 1;
    }


    public long getTotalPriceInCents(String processor)
    {
        long price = 0L;
        for (Entry entry : entries) {
            // Example: entries of 2 at 499 cents and 1 at 999 give 2*499 + 999 = 1997.
            long p = entry.quantity * entry.item.findPrice(processor);
            price = price + p;
        }
        return price;
    }

    public long getTotalCredits()
    {
        long credits = 0L;
        for (Entry entry : entries) {
            // Example: 3 of an item worth 100 credits plus 1 worth 50 gives 350.
            long c = entry.quantity * entry.item.getCreditAmount();
            credits = credits + c;
        }
        return credits;
    }


    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        JSONArray entriesJson = new JSONArray();
        for(Entry entry:entries) {
            JSONObject entryJson = new JSONObject();
            entryJson.put("quantity", entry.quantity);
            // The serialized item gains its entity key id as "id" and is nested under "item", next
            // to "quantity".
            JSONObject itemJson = UPEntityJsonSerializer.instance.serialize(entry.item);
            itemJson.put("id",entry.item.getEntityKey().getId());
            entryJson.put("item", itemJson);

            entriesJson.add(entryJson);
        }
        json.put("entries",entriesJson);
        return json;
    }
}
