package com.elvovel.networking.framework.services;

/**
 * ServiceConfiguration.bind collects services that implement this into its object-initialization
 * list.
 */
public interface ObjectInitializationAwareService {

    /**
     * Called after object initialization has finished.
     */
    void onAfterObjectInitialization();
}
