package com.elvovel.common.shared.util;

/**
 * Configuration utility for resource URLs (images, audio, etc).
 * Centralizes URL generation so the base URL can be configured in one place.
 *
 * Usage:
 * - Set the base URL: ResourcesConfig.setBaseUrl(url)
 * - Use getResourceUrl() to construct resource URLs: ResourcesConfig.getResourceUrl("/static/images/icon.png")
 *
 * Default (if unset/not specified): "http://localhost:9000"
 */
public class ResourcesConfig {

    private static final String DEFAULT_URL = "http://localhost:9000";

    /**
     * Null means unset, and getBaseUrl then falls back to DEFAULT_URL.
     */
    private static String cachedBaseUrl = null;

    /**
     * Get the configured base URL for resources.
     * If no explicit URL has been set, returns the default URL.
     *
     * @return the base URL to use for resources
     */
    public static String getBaseUrl() {
        if(cachedBaseUrl != null){
            return cachedBaseUrl;
        }
        return DEFAULT_URL;
    }

    /**
     * Set the base URL for resources. A trailing slash is removed;
     * null or empty clears the URL.
     *
     * @param url the base URL (e.g., "https://s3.localhost:9000" or "http://localhost:9000")
     */
    public static void setBaseUrl(String url) {
        if (url == null || url.isEmpty()) {
            cachedBaseUrl = null;
            return;
        }
        cachedBaseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Clear the cached base URL.
     */
    public static void clearCache() {
        // Has the same effect as setBaseUrl(null).
        cachedBaseUrl = null;
    }

    /**
     * Build a full URL for a resource path.
     *
     * @param path the resource path (e.g., "/static/images/icon.png" or "images/icon.png")
     * @return the full URL
     */
    public static String getResourceUrl(String path) {
        // A null path yields the bare base URL with no trailing slash.
        if (path == null) {
            return getBaseUrl();
        }

        // Ensure path starts with /
        if (!path.startsWith("/")) {
            return getBaseUrl() + "/" + path;
        }

        return getBaseUrl() + path;
    }

    /**
     * Build a URL for an audio resource.
     *
     * @param relativePath relative path from the audio folder (e.g., "jan23/track.mp3")
     * @return the full URL
     */
    public static String getAudioUrl(String relativePath) {
        // relativePath should not start with "/", or the URL gets "audio//".
        return getResourceUrl("audio/" + relativePath);
    }

    /**
     * Build a URL for an image resource.
     *
     * @param relativePath relative path from the images folder
     * @return the full URL
     */
    public static String getImageUrl(String relativePath) {
        // relativePath should not start with "/", or the URL gets "images//".
        return getResourceUrl("images/" + relativePath);
    }


    /**
     * Get the base URL without the http:// or https:// protocol prefix.
     *
     * @return hostname (e.g., "s3.localhost:9000" or "localhost:9000")
     */
    public static String getHostname() {
        String url = getBaseUrl();
        if (url.startsWith("https://")) {
            url = url.substring(8);
        } else if (url.startsWith("http://")) {
            url = url.substring(7);
        }
        return url;
    }
}
