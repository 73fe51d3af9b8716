/*
 * Subtype of GraphicComponentInitializer that adds no methods of its own.
 */
package com.elvovel.networking.client;

public interface NetworkingFrameworkGraphicComponentInitializer extends GraphicComponentInitializer {
    // see NetworkingFrameworkGraphicComponentInitializerGenerated
}
