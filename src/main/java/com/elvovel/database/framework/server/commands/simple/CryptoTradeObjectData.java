/*
 * One game object in a crypto trade, given by its uid, the object itself, its direction of
 * movement and its x/y coordinates.
 */
package com.elvovel.database.framework.server.commands.simple;

import com.elvovel.vsdata.shared.objects.UPGameObject;

public class CryptoTradeObjectData {
    public String uid;
    public UPGameObject gameObject;
    public CryptoTradeTokenObjectDirection direction;
    public float x;
    public float y;
}
