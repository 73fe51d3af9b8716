/*
 * Turns a raw libGDX HTTP response into a parsed JSON object and hands it, or any failure, to a
 * JsonResponseListener through GdxRunnableHelper.run. Parse errors, bodies that are not JSON
 * objects, and cancellations all reach the listener through its failed method.
 */
package com.elvovel.voidspace.client;

import com.badlogic.gdx.Net;
import com.elvovel.common.shared.util.Log;
import com.elvovel.html5engine.client.framework.GdxRunnableHelper;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;

public class JsonResponseWrapper implements Net.HttpResponseListener {

    private final JsonResponseListener listener;

    public JsonResponseWrapper(JsonResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        final String responseString = httpResponse.getResultAsString();
        final JSONObject json;
        try {
            json = (JSONObject) JSONParserFactory.getParser().parse(responseString);
        } catch (ParseException | ClassCastException e) {
            IllegalStateException error = new IllegalStateException("Error parsing response " + responseString, e);
            failed(error);
            return;
        }
        GdxRunnableHelper.run(() -> {
            listener.handleJsonResponse(json);
        });
    }

    @Override
    public void failed(Throwable t) {
        GdxRunnableHelper.run(() -> {
            listener.failed(t);
        });
    }

    @Override
    public void cancelled() {
        // Cancellation is logged and then reported as a failure, because JsonResponseListener has
        // no cancelled callback.
        RequestCancellledException ex = new RequestCancellledException();
        Log.warn("Request was cancelled", ex);
        failed(ex);
    }
}
