/*
 * Services implementing this are collected by ServiceConfiguration.bind into its
 * simulator-initialization list.
 */
package com.elvovel.networking.framework.services;

public interface SimulatorInitializationAwareService {

    void onSimulatorInitialization();
}
