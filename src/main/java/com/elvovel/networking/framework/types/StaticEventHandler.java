package com.elvovel.networking.framework.types;

/**
 * Marker interface for static event handlers */
public interface StaticEventHandler {

}
