/*
 * Wrapper around a list of friend entries. The list may be null.
 */
package com.elvovel.database.framework.shared;

import java.util.List;

public class FriendDataContainer {

    public List<FriendData> container;
}
