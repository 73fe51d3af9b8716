/*
 * Receives an HTTP response body as a string, or a failure cause.
 */
package com.elvovel.voidspace.client;

public interface StringResponseListener {
    void handleStringResponse(String response);
    void failed(Throwable t);
}
