/*
 * Builds Google Analytics hit parameter maps for screen views, in-app page views, exceptions and
 * events, and hands them to an AnalyticsNetworkAdapter. Each public send method fills in only its
 * hit-specific keys. The private send then adds the shared keys (protocol version, tracking id,
 * data source, client id, optional user id, screen size and application details) and passes the
 * map on. The first hit starts a repeating heartbeat timer. Every hit stamps lastHit, which the
 * heartbeat reads to decide whether the client has been idle long enough to need a keep-alive
 * event.
 */
package com.elvovel.voidspace.client.analytics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Timer;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.util.Dev;

import java.util.HashMap;
import java.util.Map;

/**
 * Basic Google Analytics implementation, allowing the game to send information about its usage.
 */
public class ApplicationAnalytics {
    private static final Logger log = Logger.getLogger(ApplicationAnalytics.class);

    private final AnalyticsNetworkAdapter network;
    private final String metricsId;
    private final LauncherMetadata launcherMetadata;
    
    /**
     * Time in milliseconds of the most recent hit; 0 means nothing has been sent yet, which is how
     * send knows to start the heartbeat exactly once.
     */
    private long lastHit = 0;
    /**
     * Filled lazily on the first hit; see getClientId.
     */
    private String clientId;
    private String userId;
    
    public ApplicationAnalytics(AnalyticsNetworkAdapter network, String metricsId, LauncherMetadata launcherMetadata) {
        this.network = network;
        this.metricsId = metricsId;
        this.launcherMetadata = Dev.checkWiring(launcherMetadata);
    }

    private void setupHeartbeat() {
        // LibGDX Timer takes seconds, so the first check runs 60 s after the first hit and then
        // every 60 s. A heartbeat goes out only when more than 300000 ms have passed since the
        // last hit. Because the heartbeat itself goes through send and resets lastHit, an idle
        // client sends one roughly every five to six minutes.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                try {
                    if (System.currentTimeMillis() - lastHit > 5 * 60 * 1000) {
                        Map<String, String> params = new HashMap<>();
                        params.put("t", "event");
                        params.put("ec", "heartbeat");
                        params.put("ea", "heartbeat");
                        params.put("ni", "1");
                        send(params);
                    }
                } catch (Throwable ex) {
                    // Every Throwable is caught, so a failed heartbeat is only logged rather than
                    // thrown out of the timer task's run.
                    log.error("Unable to heartbeat the analytics services", ex);
                }
            }
        }, 60, 60);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void sendScreenView(String screenName) {
        Dev.checkNotEmpty(screenName);

        Map<String, String> params = new HashMap<>();
        params.put("t", "screenview");
        params.put("cd", screenName);
        send(params);
    }

    public void sendInAppUrl(String urlName) {
        Dev.checkNotEmpty(urlName);

        Map<String, String> params = new HashMap<>();
        params.put("t", "pageview");
        params.put("dh", "in-app.game.example");
        // Ensures a leading slash: "shop" becomes "/shop", while "/shop" is kept as is.
        params.put("dp", urlName.startsWith("/") ? urlName : "/" + urlName);
        send(params);
    }

    public void sendException(Throwable throwable, boolean fatal) {
        Map<String, String> params = new HashMap<>();
        params.put("t", "exception");
        // Only the exception's simple class name is reported, never its message or stack trace;
        // fatal maps to "1" and false to "0".
        params.put("exd", throwable.getClass().getSimpleName());
        params.put("exf", fatal ? "1" : "0");
        send(params);
    }

    public void sendEvent(String category, String action, String label, Integer value) {
        Dev.checkNotNull(category);
        Dev.checkNotNull(action);

        Map<String, String> params = new HashMap<>();
        params.put("t", "event");
        params.put("ec", category);
        params.put("ea", action);
        // Label and value are optional and are left out of the hit entirely when null.
        if (label != null) {
            params.put("el", label);
        }
        if (value != null) {
            params.put("ev", value.toString());
        }
        send(params);
    }

    private String getClientId() {
        // The provider is asked again until it returns a non-null id, because a null result is not
        // cached.
        if (clientId == null) {
            clientId = launcherMetadata.clientIdProvider.getClientId();
        }
        return clientId;
    }

    /**
     * Mutates the caller's map; the shared keys are written after the hit-specific ones, so they
     * win on any key clash.
     */
    private void send(Map<String, String> params) {
        if (lastHit == 0) {
            setupHeartbeat();
        }
        lastHit = System.currentTimeMillis();

        String yes = "1";

        params.put("v", "1");
        params.put("tid", metricsId);
        params.put("ds", launcherMetadata.launcherType);
        params.put("cid", getClientId());
        if (userId != null) {
            params.put("uid", userId);
        }
        // Current window size at the time of the hit, e.g. 1280x720.
        params.put("sr", Gdx.graphics.getWidth() + "x" + Gdx.graphics.getHeight());
        // Reports "1" only for the android and desktop launcher types, and "0" for any other type.
        params.put("je", !isNativeApplication() ? "0" : yes);
        // Without application metadata the name falls back to the launcher type, e.g. a type of
        // web gives "Voidspace (web)".
        params.put("an", launcherMetadata.applicationMetadata != null ? launcherMetadata.applicationMetadata.getName() : "Voidspace (" + launcherMetadata.launcherType + ")");
        if (launcherMetadata.applicationMetadata != null) {
            params.put("an", launcherMetadata.applicationMetadata.getName());
            params.put("aid", launcherMetadata.applicationMetadata.getId());
            params.put("av", launcherMetadata.applicationMetadata.getVersion());
            if (launcherMetadata.applicationMetadata.getInstaller() != null) {
                params.put("aiid", launcherMetadata.applicationMetadata.getInstaller());
            }
        }
        network.send(params);
    }

    private boolean isNativeApplication() {
        return "android".equals(launcherMetadata.launcherType) || "desktop".equals(launcherMetadata.launcherType);
    }
}
