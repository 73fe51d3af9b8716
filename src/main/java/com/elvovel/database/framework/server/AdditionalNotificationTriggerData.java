package com.elvovel.database.framework.server;

/**
 * Marker interface for subtypes that carry extra data (ie: what's the last loaded cell) along with notification triggers.
 */
public interface AdditionalNotificationTriggerData {
}
