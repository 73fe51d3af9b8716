/*
 * Adapts two callables into a JsonResponseListener. Any throwable raised by either callable is
 * logged rather than passed on to the caller.
 */
package com.elvovel.voidspace.client;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.util.Log;
import com.elvovel.json.shared.JSONObject;

public class JsonResponseListenerDelegate implements JsonResponseListener {
    private final Callable1Args<JSONObject> onResponse;
    private final Callable1Args<Throwable> onError;

    public JsonResponseListenerDelegate(Callable1Args<JSONObject> onResponse, Callable1Args<Throwable> onError) {
        this.onResponse = onResponse;
        this.onError = onError;
    }

    @Override
    public void handleJsonResponse(JSONObject jsonResponse) {
        try {
            onResponse.call(jsonResponse);
        } catch (Throwable ex) {
            Log.error("Error in response handler", ex);
        }
    }

    @Override
    public void failed(Throwable t) {
        try {
            onError.call(t);
        } catch (Throwable ex) {
            // Keeps the original failure attached to the logged handler error.
            ex.addSuppressed(t);
            Log.error("Error in error handler", ex);
        }
    }
}
