package com.elvovel.networking.framework;

/**
 * Base interface for classes that are able to handle chat system.
 */
public interface ICanChat {

    /**
     * Implementors supply a chat name and accept message strings.
     */
    String getChatName();
    void addChatMessage(String message);

}
