package com.elvovel.gamecomponents.client.dialogs.login;

/**
 * Why a sign-in, verification or registration failed; the message is shown to the player.
 */
public class LoginError extends Exception {

    public static final String DEFAULT_MESSAGE = "Login failed";

    public LoginError() {
        this(DEFAULT_MESSAGE);
    }

    public LoginError(String message) {
        super(message == null ? DEFAULT_MESSAGE : message);
    }

    public LoginError(String message, Throwable cause) {
        super(message == null ? DEFAULT_MESSAGE : message, cause);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
