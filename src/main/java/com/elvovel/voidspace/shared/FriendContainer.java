/*
 * Copies a friend's name, status and online flag from FriendData into a plain holder; a missing
 * flag is read as offline.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.database.framework.shared.FriendData;

public class FriendContainer {
    public String name;
    public String status;
    public Boolean online;


    public FriendContainer() {
    }

    public FriendContainer(FriendData friendData) {
        this.name = friendData.name;
        this.status = friendData.status;
        // This also writes false into the passed FriendData, so the caller's object is changed.
        if(friendData.online == null) {
            // Treat a missing online flag as offline
            friendData.online = false;
        }
        online = friendData.online;
    }
}
