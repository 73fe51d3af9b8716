package com.elvovel.voidspace.shared.services.effects;

/**
 * Marker interface for certain {@link Effect}s that are only meant for the client.
 * Not having this label implies the effect must go through to the server.
 */
public interface ClientEffect extends Effect {
}
