/*
 * Fetches the credit store's item list from the API server with the player's token. It turns the
 * JSON reply into a sorted list of CreditItemData, each holding price and fee data per processor.
 * populateStoreInformation starts the request and reports through a success or an error callback.
 * getCreditItemData then exposes the cached list, which is cleared at the start of each reply and
 * left empty if parsing fails.
 */
package com.elvovel.voidspace.client;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.util.Log;
import com.elvovel.gamecomponents.client.elements.CreditItemData;
import com.elvovel.gamecomponents.client.elements.CreditItemPriceData;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class InAppPurchaseClient {

    private final VoidspaceApplicationManager<?> applicationManager;
    private final GameHttpClient httpClient;
    private final VoidspaceLoginManager.VoidspaceLoginInfo loginInfo;

    private final List<CreditItemData> creditItemData = new ArrayList<>();


    public InAppPurchaseClient(VoidspaceApplicationManager<?> applicationManager, VoidspaceLoginManager.VoidspaceLoginInfo loginInfo) {
        this.applicationManager = applicationManager;
        this.loginInfo = loginInfo;
        this.httpClient = applicationManager.getHttpClient();
    }

    public void populateStoreInformation(Callable0Args successCallback, Callable1Args<String> errorCallback) {
        if (applicationManager == null)
            return;

        // Sent as a JSON GET with no parameters. The handler below runs only if the body parsed as
        // a JSON object.
        httpClient.sendApiGET("credits/fetchStoreItemList", Collections.emptyMap(), loginInfo.token, new JsonResponseListener() {
            @Override
            public void handleJsonResponse(JSONObject jsonResponse) {
                // Cleared first so a failed or non-success reply never leaves old items mixed with
                // new ones.
                creditItemData.clear();

                try {
                    String status = (String)jsonResponse.get("status");
                    // Any status other than "success", including a missing one, is passed to the
                    // error callback as it is, so the callback may receive null.
                    if(!("success".equals(status))) {
                        errorCallback.call(status);
                        return;
                    }

                    JSONArray array = (JSONArray) jsonResponse.get("items");

                    // Each item needs id, creditAmount, sortingField and a prices object. A
                    // missing numeric field, or a missing items array, throws
                    // NullPointerException; a field of the wrong type throws ClassCastException.
                    // Both are caught below.
                    for (Object obj : array) {
                        JSONObject json = (JSONObject) obj;
                        CreditItemData data = new CreditItemData();
                        data.id = ((Number)json.get("id")).longValue();
                        data.name = (String)json.get("name");
                        data.iconKey = (String)json.get("imageUrl");
                        data.externalId = (String)json.get("externalId");
                        data.quantity = ((Number)json.get("creditAmount")).intValue();
                        data.sortingField = ((Number)json.get("sortingField")).longValue();

                        JSONObject processorPriceDataJson = (JSONObject)json.get("prices");
                        // prices maps a processor name to its price and fees, so {"x": {"price":
                        // 499, "fees": 30}} stores price 499 and fees 30 under "x".
                        for (Map.Entry<String, Object> entry : processorPriceDataJson.entrySet()) {
                            String processor = entry.getKey();
                            JSONObject priceDataJson = (JSONObject)entry.getValue();
                            CreditItemPriceData priceData = new CreditItemPriceData();
                            priceData.price = ((Number)priceDataJson.get("price")).longValue();
                            priceData.fees = ((Number)priceDataJson.get("fees")).longValue();
                            data.processorPriceData.put(processor, priceData);
                        }

                        creditItemData.add(data);
                    }

                    // Sorted by CreditItemData's natural ordering.
                    Collections.sort(creditItemData);
                } catch (ClassCastException | NullPointerException e) {
                    // Drops partly parsed items so callers see either the full list or none of it.
                    creditItemData.clear();
                    String errorMessage = "Error parsing credit store info";
                    Log.error(errorMessage, e);
                    errorCallback.call(errorMessage);
                    return;
                }

                successCallback.call();
            }

            @Override
            public void failed(Throwable t) {
                // Transport failures, unparseable bodies and cancellations all arrive here,
                // because JsonResponseWrapper turns cancellations into failures. They are all
                // reported with one generic message.
                String errorMessage = "Something went wrong while fetching the credit store info";
                Log.error(errorMessage, t);
                errorCallback.call(errorMessage);
            }
        });
    }

    public List<CreditItemData> getCreditItemData() {
        return creditItemData;
    }
}
