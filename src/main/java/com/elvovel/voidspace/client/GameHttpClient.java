/*
 * Builds and sends form-encoded HTTP requests through the libGDX Net API. Requests go either to
 * the API server given at construction, under its api/v1/ path or at its root for the Startonate
 * calls, or to a game server URL the caller passes in. Every public send method ends in one
 * sendRequest worker. That worker wraps the JSON or string listener, sets the headers, records the
 * request in a synchronized set and hands it to Gdx.net with a ListenerWrapper. The wrapper
 * removes the request from the set when it completes, fails or is cancelled, so cancelRequests
 * only sees requests still in flight.
 */
package com.elvovel.voidspace.client;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.elvovel.common.shared.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GameHttpClient {

    /**
     * Holds requests that were sent and have not finished. It is synchronized because responses
     * remove entries from network threads while callers add or cancel them. Insertion order is
     * kept, so cancelRequests walks the requests oldest first.
     */
    private final Set<Net.HttpRequest> ongoingRequests = Collections.synchronizedSet(new LinkedHashSet<>());
    private final String apiServerUrl;

    public GameHttpClient(String baseUrl) {
        this.apiServerUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    //
    // JSON Responses
    //

    public Net.HttpRequest sendApiGET(String endpoint, Map<String, String> params, String token, JsonResponseListener responseListener) {
        // The JSON API variants pass the caller's token through; the JSON game variants below
        // never send one.
        return sendApiRequest(endpoint, params, token, responseListener, "GET");
    }

    public Net.HttpRequest sendApiPOST(String endpoint, Map<String, String> params, String token, JsonResponseListener responseListener) {
        return sendApiRequest(endpoint, params, token, responseListener, "POST");
    }

    public Net.HttpRequest sendGameGET(String url, String endpoint, Map<String, String> params, JsonResponseListener responseListener) {
        return sendGameRequest(url, endpoint, params, responseListener, "GET");
    }

    public Net.HttpRequest sendGamePOST(String url, String endpoint, Map<String, String> params, JsonResponseListener responseListener) {
        return sendGameRequest(url, endpoint, params, responseListener, "POST");
    }

    Net.HttpRequest sendGameRequest(String baseUrl, String endpoint, Map<String, String> params, JsonResponseListener responseListener, String method) {
        String url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        url += endpoint;
        // The token is null here, so sendRequest adds no Authorization header for JSON game
        // requests.
        return sendRequest(url, params, null, responseListener, method);
    }

    Net.HttpRequest sendApiRequest(String endpoint, Map<String, String> params, String token, JsonResponseListener responseListener, String method) {
        String url = apiServerUrl + "api/v1/" + endpoint;
        return sendRequest(url, params, token, responseListener, method);
    }

    //
    // String responses
    //

    public Net.HttpRequest sendApiGET(String endpoint, Map<String, String> params, String token, StringResponseListener responseListener) {
        return sendApiRequest(endpoint, params, token, responseListener, "GET");
    }

    public Net.HttpRequest sendApiPOST(String endpoint, Map<String, String> params, String token, StringResponseListener responseListener) {
        return sendApiRequest(endpoint, params, token, responseListener, "POST");
    }

    /**
     * Unlike the JSON game variants, the string game variants take a token and send it.
     */
    public Net.HttpRequest sendGameGET(String url, String endpoint, Map<String, String> params, String token, StringResponseListener responseListener) {
        return sendGameRequest(url, endpoint, params, token, responseListener, "GET");
    }

    public Net.HttpRequest sendGamePOST(String url, String endpoint, Map<String, String> params, String token, StringResponseListener responseListener) {
        return sendGameRequest(url, endpoint, params, token, responseListener, "POST");
    }



    Net.HttpRequest sendGameRequest(String baseUrl, String endpoint, Map<String, String> params, String token, StringResponseListener responseListener, String method) {
        String url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        url += endpoint;
        return sendRequest(url, params, token, responseListener, method);
    }

    Net.HttpRequest sendApiRequest(String endpoint, Map<String, String> params, String token, StringResponseListener responseListener, String method) {
        String url = apiServerUrl + "api/v1/" + endpoint;
        return sendRequest(url, params, token, responseListener, method);
    }

    public Net.HttpRequest sendStartonateGET(String endpoint, Map<String, String> params, String token, StringResponseListener responseListener) {
        return sendStartonateRequest(endpoint, params, token, responseListener, "GET");
    }

    Net.HttpRequest sendStartonateRequest(String endpoint, Map<String, String> params, String token, StringResponseListener responseListener, String method) {
        // Startonate endpoints sit at the server root, without the api/v1/ prefix.
        String url = apiServerUrl + endpoint;
        return sendRequest(url, params, token, responseListener, method);
    }

    //
    // Workers
    //

    Net.HttpRequest sendRequest(String url, Map<String, String> params, String token, JsonResponseListener responseListener, String method) {
        // Adapts the JSON listener to the libGDX listener; JsonResponseWrapper parses the body
        // before the listener sees it.
        return sendRequest(url, params, token, new JsonResponseWrapper(responseListener), method);
    }

    Net.HttpRequest sendRequest(String url, Map<String, String> params, String token, StringResponseListener responseListener, String method) {
        // Adapts the string listener to the libGDX listener interface through
        // StringResponseWrapper.
        return sendRequest(url, params, token, new StringResponseWrapper(responseListener), method);
    }

    /**
     * Common worker: builds the request, registers it in ongoingRequests, then sends it. The
     * returned request is the handle that Gdx.net.cancelHttpRequest accepts.
     */
    Net.HttpRequest sendRequest(String url, Map<String, String> params, String token, Net.HttpResponseListener responseListener, String method) {
        Net.HttpRequest request = new Net.HttpRequest(method);
        request.setUrl(url);
        // Only POST gets the form content type; a GET still receives the same encoded parameters
        // as content.
        if ("POST".equals(method)) {
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");
        }
        // Parameters are form-encoded as key=value pairs joined by '&', so {a=1, b=x} gives
        // "a=1&b=x".
        request.setContent(HttpParametersUtils.convertHttpParameters(params));
        if (token != null) {
            request.setHeader("Authorization", "Bearer user: " + token);
        }
        // The request is registered before sending so that a response arriving at once on another
        // thread finds the entry to remove. Adding it afterwards could leave an already finished
        // request tracked.
        ongoingRequests.add(request);
        Gdx.net.sendHttpRequest(request, new ListenerWrapper(responseListener, request));
        return request;
    }

    /**
     * Cancels and drops the requests pending at the time of the call; requests sent meanwhile stay
     * tracked.
     */
    public void cancelRequests() {
        // Responses arrive on the network threads and remove their requests meanwhile.
        for (Net.HttpRequest request : ongoingRequests.toArray(new Net.HttpRequest[0])) {
            // Removal here does not depend on the cancelled callback; a later removal by
            // ListenerWrapper finds nothing and changes nothing.
            Gdx.net.cancelHttpRequest(request);
            ongoingRequests.remove(request);
        }
    }

    /**
     * Derives a decimal string from the API server URL with a polynomial hash: starting from the
     * seed below, each character c updates h to 31*h + c. Long arithmetic wraps on overflow, so
     * the key may be negative. The same URL always gives the same key.
     */
    public String getStartonateKey() {
        long h = 1125899906842597L; // prime
        int len = apiServerUrl.length();
        for (int i = 0; i < len; i++) {
            h = 31L * h + apiServerUrl.charAt(i);
        }
        return "" + h;
    }

    /**
     * Sits between Gdx.net and the real listener. Each callback first drops the request from
     * ongoingRequests, then forwards the call, and logs any throwable instead of letting it escape
     * into the calling thread.
     */
    private class ListenerWrapper implements Net.HttpResponseListener {
        private final Net.HttpResponseListener responseListener;
        private final Net.HttpRequest request;

        public ListenerWrapper(Net.HttpResponseListener responseListener, Net.HttpRequest request) {
            this.responseListener = responseListener;
            this.request = request;
        }

        @Override
        public void handleHttpResponse(Net.HttpResponse httpResponse) {
            ongoingRequests.remove(request);
            try {
                responseListener.handleHttpResponse(httpResponse);
            } catch (Throwable ex) {
                Log.error("Error handling http response", ex);
            }
        }

        @Override
        public void failed(Throwable t) {
            ongoingRequests.remove(request);
            try {
                responseListener.failed(t);
            } catch (Throwable ex) {
                // Keeps the original failure attached to the handler's exception in the log.
                ex.addSuppressed(t);
                Log.error("Error handling http failure", ex);
            }
        }

        @Override
        public void cancelled() {
            ongoingRequests.remove(request);
            try {
                responseListener.cancelled();
            } catch (Throwable ex) {
                Log.error("Error handling http cancelled", ex);
            }
        }
    }

    public String getApiServerUrl() {
        return apiServerUrl;
    }
}
