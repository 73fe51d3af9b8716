/*
 * Runs connection work directly, or one call at a time under a shared lock when the client runs on
 * iOS. The single shared INSTANCE owns that lock, so the one-at-a-time rule holds across every
 * caller that goes through it. Platform detection is lazy: until Gdx.app exists, the platform is
 * assumed to be iOS.
 */
package com.elvovel.voidspace.client;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.ReturningCallable0Args;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class ConnectionManager {
    public static final ConnectionManager INSTANCE = new ConnectionManager();

    private boolean configured;
    private final Object requestLock = new Object();
    /**
     * Starts as true, so any call made before Gdx.app is available takes the locked path.
     */
    private boolean isIOS = true;

    private boolean isIOS() {
        // Detection happens only once Gdx.app is non-null; until then each call retries, and after
        // that the cached answer is reused.
        if (!configured && (Gdx.app != null)) {
            isIOS = Gdx.app.getType() == Application.ApplicationType.iOS;
            configured = true;
        }
        return isIOS;
    }

    /**
     * Forces connections to run one at a time on iOS.
     */
    public void executeConnection(Callable0Args callable) {
        if (isIOS()) {
            // Holding the lock for the whole call means a second iOS caller waits until the first
            // one returns.
            synchronized (requestLock) {
                callable.call();
            }
        }
        else {
            callable.call();
        }
    }

    public <T> T executeConnection(ReturningCallable0Args<T> callable) {
        if (isIOS()) {
            synchronized (requestLock) {
               return callable.call();
            }
        }
        else {
            return callable.call();
        }
    }

    public void sendHttpRequest(Net net, Net.HttpRequest httpRequest, Net.HttpResponseListener httpResponseListener) {

        if (isIOS()) {
            // The lock covers only the call to sendHttpRequest, so how long the request itself
            // stays serialized depends on whether that call returns before the response arrives.
            synchronized (requestLock) {
                net.sendHttpRequest(httpRequest, httpResponseListener);
            }
        }
        else {
            net.sendHttpRequest(httpRequest, httpResponseListener);
        }
    }

    public URLConnection openConnection(URL url) throws IOException {
        if (isIOS()) {
            synchronized (requestLock) {
                // Only opening the connection is serialized here; reading from the returned
                // connection happens outside the lock.
                return url.openConnection();
            }
        }
        else {
            return url.openConnection();
        }
    }
}
