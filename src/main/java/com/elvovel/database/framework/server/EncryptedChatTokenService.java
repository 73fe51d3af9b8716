/*
 * Turns a user id into a chat token and back, using AES in GCM mode under one fixed key.
 * generateChatToken draws fresh random bytes on each call from an AES KeyGenerator and uses them
 * as the GCM nonce, with a 128-bit tag. It returns the nonce and the ciphertext, each
 * Base58-encoded and joined by a colon. extractUserId splits the token, rebuilds the same
 * parameters and decrypts. GCM's tag check makes an altered token fail to decrypt.
 */
package com.elvovel.database.framework.server;

import com.elvovel.common.shared.math.Base58;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedChatTokenService implements ChatTokenService {
    public static final String SEPARATOR = ":";

    private final byte[] key;

    public EncryptedChatTokenService(byte[] key) {
        this.key = key;
    }

    public String generateChatToken(String userId) throws TokenException {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            SecretKey ivKey = keyGenerator.generateKey();
            // The first argument is the tag length in bits, not the nonce length.
            GCMParameterSpec iv = new GCMParameterSpec(128, ivKey.getEncoded());

            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);

            byte[] encrypted = cipher.doFinal(userId.getBytes(StandardCharsets.UTF_8));

            String ivString = Base58.encode(ivKey.getEncoded());
            String encryptedString = Base58.encode(encrypted);

            return ivString + SEPARATOR + encryptedString;
        } catch (Throwable ex) {
            throw new TokenException(ex);
        }
    }

    @Override
    public ChatTokenService.ChatUserInfo extractUserId(String chatToken) throws TokenException {
        try {
            String[] split = chatToken.split(SEPARATOR);
            // A token that does not split into exactly two parts yields null rather than an
            // exception.
            if(split.length != 2){
                return null;
            }

            byte[] ivKey = Base58.decode(split[0]);
            byte[] encrypted = Base58.decode(split[1]);

            GCMParameterSpec iv = new GCMParameterSpec(128, ivKey);

            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);

            byte[] decrypted = cipher.doFinal(encrypted);

            String userId = new String(decrypted, StandardCharsets.UTF_8);

            // Every decoded user id is returned with the one-element list "GLOBAL".
            return new ChatTokenService.ChatUserInfo(userId, Collections.singletonList("GLOBAL"));
        } catch (Throwable ex) {
            throw new TokenException(ex);
        }
    }
}
