/*
 * Converts game objects into create packets like its parent, but it never reuses the object's own
 * uid. Every extraction returns a newly generated uid. A second entry point also reports the id
 * that the parent conversion returns.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.networking.framework.communication.packets.CreateObjectPacket;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.vsdata.shared.objects.UPGameObject;

import java.util.ArrayList;
import java.util.List;

public class RandomizeObjectTransformer extends GameObjectTransformer {

    public RandomizeObjectTransformer(Simulator simulator) {
        super(simulator);
    }

    /**
     * The counter is static, so all instances share it. It only ever grows.
     */
    private static long counter = 0;

    private String generateUid() {
        // The uid joins the counter and the current time in milliseconds, for example "custom_3."
        // followed by the milliseconds.
        return "custom_"+counter++ +"."+System.currentTimeMillis();
    }

    @Override
    protected String extractUid(UPGameObject gameObject) {
        return generateUid();
    }

    /**
     * The caller must pass an array with at least one slot. Slot 0 receives the string that the
     * parent conversion returns. The packets go into a new list, which is returned.
     */
    public List<CreateObjectPacket> gameObjectToCreateObjectPacketSaveId(UPGameObject gameObject, String creatorUid, int tick, String[] id) {
        List<CreateObjectPacket> packetList = new ArrayList<>();
        id[0] = super.gameObjectToCreateObjectPacket(gameObject, creatorUid, tick, packetList);
        return packetList;
    }
}
