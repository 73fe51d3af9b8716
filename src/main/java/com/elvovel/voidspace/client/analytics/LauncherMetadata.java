package com.elvovel.voidspace.client.analytics;

/**
 * Metadata about the launcher being used, for providing additional
 * context to send to the analytics. Also includes the client ID provider,
 * which is specific to the launching platform.
 */
public class LauncherMetadata {
    public String launcherType;
    public ApplicationMetadata applicationMetadata;
    public ClientIdProvider clientIdProvider;
}
