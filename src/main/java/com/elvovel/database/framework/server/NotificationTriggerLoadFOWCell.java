/*
 * Extra notification trigger data that carries a single ServerCell.
 */
package com.elvovel.database.framework.server;

import com.elvovel.vsdata.shared.ServerCell;

public class NotificationTriggerLoadFOWCell implements AdditionalNotificationTriggerData {
    public ServerCell cell;
}
