package com.elvovel.networking.framework.types;

/**
 * This interfaces defines an object that is able to clear some possibly used resources
 */
public interface Clearable {

    /**
     * Clears the object, allowing resources to be disposed of if necessary
     */
    void clear();

}
