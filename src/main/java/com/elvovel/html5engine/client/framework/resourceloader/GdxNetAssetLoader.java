/*
 * Holds one process-wide loader that turns a url into the bytes of its GET response. initialize
 * creates it once under the class lock, and getInstance returns null until then, which callers
 * treat as no network. fetch hands each request to Gdx.net, and every response path ends in one of
 * its two callbacks: the body on a 2xx status, otherwise an exception.
 */
package com.elvovel.html5engine.client.framework.resourceloader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.log.Logger;

/**
 * Fetches raw asset bytes over HTTP(S) with libGDX's Net. It has to be initialized once at start
 * (AndroidLauncher does); until then every fetch fails, so downloading sprites fall back to the
 * default image.
 */
public class GdxNetAssetLoader {

    private static final Logger log = Logger.getLogger(GdxNetAssetLoader.class);
    /**
     * Applies to each request: 20000 ms, that is 20 seconds.
     */
    private static final int TIMEOUT_MS = 20000;

    private static GdxNetAssetLoader instance;

    private GdxNetAssetLoader() {
    }

    public static synchronized void initialize() {
        // A second call keeps the existing instance.
        if (instance == null)
            instance = new GdxNetAssetLoader();
    }

    public static synchronized GdxNetAssetLoader getInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        return getInstance() != null;
    }

    /**
     * Callbacks run on the network thread.
     */
    public void fetch(final String url, final Callable1Args<byte[]> onSuccess, final Callable1Args<Throwable> onFailure) {
        Net.HttpRequest request = new HttpRequestBuilder().newRequest()
                .method(Net.HttpMethods.GET)
                .url(url)
                .timeout(TIMEOUT_MS)
                .build();
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                int status = httpResponse.getStatus().getStatusCode();
                // Any status outside 200 to 299, such as 404 or 500, goes to onFailure and the
                // body is not read.
                if (status < 200 || status >= 300) {
                    onFailure.call(new IllegalStateException("HTTP " + status + " for " + url));
                    return;
                }
                onSuccess.call(httpResponse.getResult());
            }

            @Override
            public void failed(Throwable t) {
                log.warn("Download failed for " + url + ": " + t);
                onFailure.call(t);
            }

            @Override
            public void cancelled() {
                // A cancelled request is reported as a failure too, so callers handle only two
                // outcomes.
                onFailure.call(new IllegalStateException("Download cancelled: " + url));
            }
        });
    }
}
