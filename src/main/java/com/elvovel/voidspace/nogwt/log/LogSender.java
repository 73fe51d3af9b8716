/*
 * Posts log entries over HTTP to up to two endpoints: a logging API whose address comes from the
 * constructor's base URL, and an optional connection endpoint that is set later together with a
 * token. send first posts the entry to the API as form data, wrapped with the client type, a
 * per-instance client id and extra info. It then posts the raw entry JSON to the connection
 * endpoint, but only when both url and token are set. The shared listener ignores every response,
 * failure and cancellation.
 */
package com.elvovel.voidspace.nogwt.log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.net.NetJavaImpl;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.Random;

public class LogSender {

    private String connectionToken;
    private String url;

    public boolean apiServerLogging = true;
    NetJavaImpl netJavaImpl = new NetJavaImpl();
    private final Net.HttpResponseListener responseListener = new Net.HttpResponseListener() {
        @Override
        public void handleHttpResponse(Net.HttpResponse httpResponse) {
        }

        @Override
        public void failed(Throwable t) {
        }

        @Override
        public void cancelled() {
        }
    };
    private final String appengineLoggingUrl;
    private final String clientId;

    public LogSender(final String baseUrl) {
        // The trailing slash is normalised, so a base of "host" or "host/" both give
        // "host/api/v1/log".
        appengineLoggingUrl = (baseUrl.endsWith("/") ? baseUrl : (baseUrl + "/")) + "api/v1/log";
        long seed = System.currentTimeMillis() * 31 + System.nanoTime();
        // The id stays fixed for this sender's lifetime, is seeded from wall-clock and nano time,
        // and is sent in both the API path and the API body.
        clientId = RandomUtils.randomString(new Random(seed), 10, 10);
    }

    public void enableApiServerLogging() {
        apiServerLogging = true;
    }

    public void disableApiServerLogging() {
        apiServerLogging = false;
    }

    public void clearConnectionData() {
        // Only the token is cleared and url is kept, yet send skips the connection post until a
        // token is set again.
        this.connectionToken = null;
    }

    public void setConnectionData(final String url, final String connectionToken) {
        this.url = url;
        if (!this.url.endsWith("/")) {
            this.url += "/";
        }
        this.connectionToken = connectionToken;
    }

    public boolean send(final String clientType, final Map<String, String> additionalClientInfo, final JSONObject data) {
        sendToApiServer(clientType, additionalClientInfo, data);
        // The method returns true whether or not anything was delivered, since the listener
        // ignores all outcomes.
        if (url == null || connectionToken == null) {
            return true;
        }

        Net.HttpRequest request = new Net.HttpRequest("POST");

        request.setContent(data.toJSONString());
        // With url "base/" and token "abc", this targets "base/client-log?token=abc".
        request.setUrl(url + "client-log?token=" + connectionToken);

        Gdx.net.sendHttpRequest(request, responseListener);

        return true;
    }

    private void sendToApiServer(final String clientType, final Map<String, String> additionalClientInfo, final JSONObject data) {
        // This step is skipped when Gdx.net is null, even though the request itself goes through
        // the local NetJavaImpl.
        if(Gdx.net == null) {
            return;
        }
        if (!apiServerLogging) {
            return;
        }

        JSONObject requestJson = new JSONObject();

        JSONArray entriesJsonArray = new JSONArray();
        requestJson.put("entries", entriesJsonArray);
        entriesJsonArray.add(data);
        requestJson.put("clientType", clientType);
        requestJson.put("clientId", clientId);
        requestJson.putAll(additionalClientInfo);
        // The path becomes the normalised log URL plus "/clientType/clientId", and the body is a
        // single form field, data, holding the JSON text.
        Net.HttpRequest request = new HttpRequestBuilder().newRequest()
                .url(appengineLoggingUrl + "/" + clientType + "/" + clientId)
                .method("POST")
                .formEncodedContent(Collections.singletonMap("data", requestJson.toJSONString()))
                .build();

        netJavaImpl.sendHttpRequest(request, responseListener);
    }
}
