/*
 * Carries the server's outcome of an item customization to the client. The packet holds only two
 * values: the result, and a message for the player. The sender sets both, and the receiver reads
 * them back.
 */
package com.elvovel.voidspace.shared.communication.packets;

import com.elvovel.networking.framework.communication.packets.AbstractPacket;
import com.elvovel.voidspace.shared.ItemCustomizationResult;

/**
 * The server's answer to an ItemCustomizationStartPacket: the outcome and a message to show.
 */
public class ItemCustomizationResultPacket extends AbstractPacket {

    private ItemCustomizationResult result;
    private String message;

    public ItemCustomizationResult getResult() {
        return result;
    }

    public void setResult(ItemCustomizationResult result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
