package com.elvovel.networking.framework;

/**
 * This class lists the special tags that the framework uses.
 */
public class Tags {

    /**
     * This tag is used to mark any entity created through internal mechanisms.
     */
    public static final String GENERATED = "generated";

    /**
     * This tag is used to mark an entity as only existent in snapshots.
     */
    public static final String SNAPSHOT = "snapshot";

}
