package com.elvovel.networking.framework.communication.packets;

/**
 * Base for packets that carry one free text; subclasses add their meaning by type and fields.
 */
public abstract class TextPacket extends AbstractPacket {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
