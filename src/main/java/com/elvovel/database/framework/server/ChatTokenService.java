package com.elvovel.database.framework.server;

import java.util.List;

/**
 * Issues chat tokens for users and reads them back. A token names the user and the chat channels
 * the user may join.
 */
public interface ChatTokenService {

    String generateChatToken(String userId) throws TokenException;

    /**
     * Null when the token is not in the expected form; TokenException when it cannot be read.
     */
    ChatUserInfo extractUserId(String chatToken) throws TokenException;

    class ChatUserInfo {
        public final String userId;
        public final List<String> channels;

        public ChatUserInfo(String userId, List<String> channels) {
            this.userId = userId;
            this.channels = channels;
        }

        @Override
        public String toString() {
            return "ChatUserInfo{userId='" + userId + "', channels=" + channels + "}";
        }
    }
}
