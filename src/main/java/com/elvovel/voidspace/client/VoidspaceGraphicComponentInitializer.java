package com.elvovel.voidspace.client;

import com.elvovel.networking.client.GraphicComponentInitializer;

/**
 * Registers the graphic components for use in this game.
 */
public interface VoidspaceGraphicComponentInitializer extends GraphicComponentInitializer{
}
