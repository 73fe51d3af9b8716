/*
 * Callback contract for parsed JSON replies and for request failures.
 */
package com.elvovel.voidspace.client;

import com.elvovel.json.shared.JSONObject;

public interface JsonResponseListener {

    void handleJsonResponse(JSONObject jsonResponse);
    void failed(Throwable t);

}
