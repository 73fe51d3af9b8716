/*
 * Data for a map ping. Range is a boxed Float and may be null.
 */
package com.elvovel.database.framework.shared;

import com.elvovel.common.shared.math.UPVector;

public class FOWPingData {
    public UPVector location;
    public String uid;
    public String type;
    public String message;
    public String senderName;
    public Float range;
    public Notification notification;
}
