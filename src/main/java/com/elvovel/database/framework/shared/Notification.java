package com.elvovel.database.framework.shared;

import com.elvovel.json.shared.JSONObject;

/**
 * A message for a user or character, stored until confirmed (or removed on retrieval, depending on
 * its type). data holds what the type's handler shows. timestamp is in epoch milliseconds.
 */
public class Notification {
    public Long id;
    public Long timestamp;
    public NotificationType type;
    public JSONObject data;

    @Override
    public String toString() {
        return "Notification{id=" + id + ", type=" + type + ", timestamp=" + timestamp + "}";
    }
}
