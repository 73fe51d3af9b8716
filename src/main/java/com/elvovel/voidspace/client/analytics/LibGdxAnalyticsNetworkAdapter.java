/*
 * Posts each analytics parameter map as a form-encoded body to a fixed URL through the LibGDX Net
 * module, without waiting for the response. A single failed flag, shared by all requests from this
 * adapter, limits logging to the first failure in a run of failures. Any HTTP response clears the
 * flag, whatever its status code.
 */
package com.elvovel.voidspace.client.analytics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.elvovel.common.shared.util.Log;

import java.util.Map;

/**
 * LibGDX adapter for analytics.
 */
public class LibGdxAnalyticsNetworkAdapter implements AnalyticsNetworkAdapter {
    private boolean failed = false;
    private final String url;

    /** @param url where the analytics data is posted */
    public LibGdxAnalyticsNetworkAdapter(String url) {
        this.url = url;
    }
    
    @Override
    public void send(Map<String, String> params) {
        Net.HttpRequest request = new Net.HttpRequest("POST");
        request.setUrl(url);
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");
        request.setContent(HttpParametersUtils.convertHttpParameters(params));
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                failed = false;
            }

            @Override
            public void failed(Throwable t) {
                // Warns only on the transition into failure, so a client that stays offline logs
                // once rather than on every hit.
                if(!failed) {
                    Log.warn("Unable to send analytics data", t);
                }
                failed = true;
            }

            @Override
            public void cancelled() {

            }
        });
    }
}
