/*
 * A notification target region, made of a shape, a UPVector location and a Float range.
 */
package com.elvovel.database.framework.server.commands;

import com.elvovel.common.shared.math.UPVector;

public class NotificationArea {
    public NotificationAreaType areaType;
    public UPVector location;
    public Float range;
}
