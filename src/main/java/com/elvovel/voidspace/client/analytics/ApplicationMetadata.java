package com.elvovel.voidspace.client.analytics;

/**
 * Name, id, version and (when known) installer of the running application, as the launcher
 * reads them from its platform. Sent along with the analytics.
 */
public class ApplicationMetadata {
    private String name;
    private String id;
    private String version;
    private String installer;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getInstaller() {
        return installer;
    }

    public void setInstaller(String installer) {
        this.installer = installer;
    }
}
