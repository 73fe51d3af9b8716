package com.elvovel.standin.api;

import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.parser.JSONParserFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in API server's store (not the game's real store or payment processing): credit packs and
 * products from a small data file (stubs/resources/store.json), each account's wallet and owned
 * tokens in memory. Nothing is ever credited: no receipt can be verified here, so every credit
 * purchase is answered unpaid; products are bought from the wallet alone.
 */
public class StandInStore {

    private final StandInAccountStore accounts;
    private final JSONObject data;
    private long nextTokenId = 1;

    public StandInStore(StandInAccountStore accounts, Path dataFile) throws IOException {
        this.accounts = accounts;
        this.data = StandInApiServer.parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
    }

    /** credits/fetchStoreItemList, asked before sign-in too. */
    public JSONObject creditItems() {
        return StandInApiServer.success("items", data.getJSONArray("creditItems"));
    }

    /** The answer to credits/..., paypal/..., product/... or token/... for the account. */
    public synchronized JSONObject answer(String endpoint, Map<String, String> params, StandInAccountStore.Account account) {
        switch (endpoint) {
            case "credits/fetchWallet":
                return StandInApiServer.success("amount", account.credits);
            case "credits/processCreditPurchaseRequest":
            case "paypal/getState":
                // No receipt or payment can be verified here.
                return StandInApiServer.status("unpaid");
            case "product/listProducts":
                return StandInApiServer.success("categories", data.getJSONArray("categories"));
            case "product/buy": {
                JSONObject order = order(parseLong(params.get("id")));
                if (order == null) return StandInApiServer.status("not_found");
                if (account.credits < order.getLong("cost")) return StandInApiServer.status("insufficient_credits");
                account.credits -= order.getLong("cost");
                account.tokens.put(nextTokenId++, order.getLong("id"));
                return StandInApiServer.status("success");
            }
            case "token/tree": {
                JSONArray categories = new JSONArray();
                for (Object category : data.getJSONArray("categories")) {
                    JSONArray tokens = tokens(account, ((JSONObject) category).getJSONArray("orders"), null);
                    if (tokens.isEmpty()) continue;
                    JSONObject owned = new JSONObject();
                    owned.put("name", ((JSONObject) category).getString("name"));
                    owned.put("categories", new JSONArray());
                    owned.put("tokens", tokens);
                    categories.add(owned);
                }
                return StandInApiServer.success("categories", categories);
            }
            case "token/list": {
                JSONArray tokens = new JSONArray();
                for (Object category : data.getJSONArray("categories"))
                    tokens.addAll(tokens(account, ((JSONObject) category).getJSONArray("orders"), params.get("type")));
                return StandInApiServer.success("tokens", tokens);
            }
            case "token/gift": {
                Long tokenId = parseLong(params.get("id"));
                if (tokenId == null || !account.tokens.containsKey(tokenId)) return StandInApiServer.status("not_found");
                StandInAccountStore.Account target = params.get("target") == null ? null : accounts.accountForCharacter(params.get("target"));
                if (target == null) return StandInApiServer.status("target_not_found");
                if (target == account) return StandInApiServer.status("same_user");
                target.tokens.put(tokenId, account.tokens.remove(tokenId));
                return StandInApiServer.status("success");
            }
            case "token/apply": {
                Long tokenId = parseLong(params.get("id"));
                if (tokenId == null || !account.tokens.containsKey(tokenId)) return StandInApiServer.status("not_found");
                if (!order(account.tokens.get(tokenId)).getBoolean("applicable", false)) return StandInApiServer.status("not_applicable");
                account.tokens.remove(tokenId);
                return StandInApiServer.status("success");
            }
        }
        return StandInApiServer.error("unknown_endpoint");
    }

    /** The account's tokens of these orders, one entry per order with the ids of its copies; of one type when given. */
    private JSONArray tokens(StandInAccountStore.Account account, JSONArray orders, String type) {
        JSONArray tokens = new JSONArray();
        for (Object o : orders) {
            JSONObject order = (JSONObject) o;
            if (type != null && !type.equalsIgnoreCase(order.getString("type"))) continue;
            List<Long> ids = new ArrayList<>();
            account.tokens.forEach((tokenId, orderId) -> {
                if (orderId == order.getLong("id")) ids.add(tokenId);
            });
            if (ids.isEmpty()) continue;
            JSONObject token = new JSONObject();
            token.put("ids", new JSONArray(ids));
            for (String key : new String[]{"name", "icon", "banner", "description", "type", "applicable", "generatedBannerBackgroundRarity"})
                if (order.containsKey(key)) token.put(key, order.get(key));
            tokens.add(token);
        }
        return tokens;
    }

    private JSONObject order(Long id) {
        for (Object category : data.getJSONArray("categories"))
            for (Object order : ((JSONObject) category).getJSONArray("orders"))
                if (id != null && ((JSONObject) order).getLong("id") == id) return (JSONObject) order;
        return null;
    }

    private static Long parseLong(String value) {
        try {
            return value == null ? null : Long.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
