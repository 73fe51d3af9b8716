/*
 * Abstract base type that declares no members.
 */
package com.elvovel.html5engine.client.framework;

public abstract class GraphicSource {
}
