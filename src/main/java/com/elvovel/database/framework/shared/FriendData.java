/*
 * Display data for one friend. The online flag is boxed and may be null.
 */
package com.elvovel.database.framework.shared;

public class FriendData {
    public String name;

    public String status;

    public Boolean online;
}
