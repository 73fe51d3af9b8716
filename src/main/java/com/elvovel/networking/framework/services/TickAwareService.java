/*
 * Services implementing this are collected by ServiceConfiguration.bind into its tick-aware list.
 */
package com.elvovel.networking.framework.services;

public interface TickAwareService {

    void doTick();
}
