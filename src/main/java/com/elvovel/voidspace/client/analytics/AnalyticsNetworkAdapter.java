package com.elvovel.voidspace.client.analytics;

import java.util.Map;

/**
 * Analytics adapter interface, currently there's only an implementation for LibGDX.
 */
public interface AnalyticsNetworkAdapter {
    /**
     * Receives a complete hit; ApplicationAnalytics fills in the shared fields before calling it.
     */
    void send(Map<String, String> params);
}
