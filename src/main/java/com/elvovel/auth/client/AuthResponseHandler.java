/*
 * Callback for auth requests: success with a token, failure, or cancellation.
 */
package com.elvovel.auth.client;

public interface AuthResponseHandler {

	void success(AuthToken authToken);
	void failed(Throwable t);
	void cancelled();
}
