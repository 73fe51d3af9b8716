package com.elvovel.voidspace.client.analytics;

/**
 * Provides the client ID for analytics.
 */
public interface ClientIdProvider {
    String getClientId();
}
