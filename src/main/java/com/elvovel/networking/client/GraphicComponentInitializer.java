/*
 * A single-method setup hook, run by calling initialize.
 */
package com.elvovel.networking.client;

public interface GraphicComponentInitializer {

	void initialize();
}
