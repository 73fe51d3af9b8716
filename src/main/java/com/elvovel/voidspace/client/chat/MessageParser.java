/*
 * Contract for turning a raw chat string into a TextComponent.
 */
package com.elvovel.voidspace.client.chat;

public interface MessageParser {
    TextComponent parse(String text);
}
