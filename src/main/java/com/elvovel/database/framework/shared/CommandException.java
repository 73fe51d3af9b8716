/*
 * Checked exception for failed commands. It carries a recoverable flag and an optional list of
 * cause details. Static factories convert other exceptions and build recoverable or
 * stack-trace-free instances.
 */
package com.elvovel.database.framework.shared;

import java.util.List;

public class CommandException extends Exception {

    /**
     * Stays null until setCauseInfo is called.
     */
    private List<String> causeInfo;
    /**
     * Every constructor leaves this false. Only the createRecoverable factories, or
     * setRecoverable, turn it on.
     */
    private boolean recoverable = false;

    /**
     * Returns a CommandException unchanged, without wrapping it again. Any other exception becomes
     * the cause of a new, non-recoverable instance.
     */
    public static CommandException forException(Exception ex) {
        if (ex instanceof CommandException)
            return (CommandException) ex;

        return new CommandException(ex);
    }

    public static CommandException createRecoverable(String msg) {
        CommandException commandException = new CommandException(msg);
        commandException.setRecoverable(true);
        return commandException;
    }

    public static CommandException createRecoverable(String message, Throwable cause) {
        CommandException commandException = new CommandException(message, cause);
        commandException.setRecoverable(true);
        return commandException;
    }

    public CommandException() {
    }

    public CommandException(String message) {
        super(message);
    }

    public CommandException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Passes false for enableSuppression, so suppressed exceptions are not recorded. With
     * writableStackTrace false, no stack trace is filled in.
     */
    public CommandException(String message, Throwable cause, boolean writableStackTrace) {
        super(message, cause, false, writableStackTrace);
    }

    public CommandException(Throwable cause) {
        super(cause);
    }

    public boolean isRecoverable() {
        return recoverable;
    }

    public void setRecoverable(boolean recoverable) {
        this.recoverable = recoverable;
    }

    public List<String> getCauseInfo() {
        return causeInfo;
    }

    public void setCauseInfo(List<String> info) {
        causeInfo = info;
    }

    /**
     * Creates an exception without a writable stacktrace, so it only carries the exception type and the message.
     *
     * @param message The message for the exception.
     */
    public static CommandException withoutStacktrace(String message) {
        return new CommandException(message, false);
    }

    /**
     * Delegates with a null cause to the four-argument constructor above.
     */
    public CommandException(String message, boolean writableStackTrace) {
        this(message, null, writableStackTrace);
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
