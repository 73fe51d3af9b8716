/*
 * Adapts a libGDX HTTP listener to a StringResponseListener, passing each result through
 * GdxRunnableHelper.run. Cancellation is reported as a failure.
 */
package com.elvovel.voidspace.client;

import com.badlogic.gdx.Net;
import com.elvovel.common.shared.util.Log;
import com.elvovel.html5engine.client.framework.GdxRunnableHelper;

public class StringResponseWrapper implements Net.HttpResponseListener {

    private final StringResponseListener listener;

    public StringResponseWrapper(StringResponseListener listener){
        this.listener = listener;
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        // The body is read here, before the hand-off, so the runnable carries only the string.
        final String responseString = httpResponse.getResultAsString();
        GdxRunnableHelper.run(()->{
            listener.handleStringResponse(responseString);
        });
    }

    @Override
    public void failed(Throwable t) {
        GdxRunnableHelper.run(()->{
            listener.failed(t);
        });
    }

    @Override
    public void cancelled() {
        // The listener has no cancel callback, so cancellation arrives as failed with a
        // RequestCancellledException.
        final Throwable t = new RequestCancellledException();
        Log.warn("Request was cancelled", t);
        failed(t);
    }
}
