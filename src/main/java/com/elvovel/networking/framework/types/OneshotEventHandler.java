package com.elvovel.networking.framework.types;

/**
 * A one time event handler
 */

public interface OneshotEventHandler extends StaticEventHandler {
}
