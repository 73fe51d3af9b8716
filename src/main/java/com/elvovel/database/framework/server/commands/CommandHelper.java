/*
 * Derives a command name from a request's class name.
 */
package com.elvovel.database.framework.server.commands;

public class CommandHelper {
    public static <T> String findCommandName(T request) {
        return findCommandName(((Class<T>)request.getClass()));
    }

    public static <T> String findCommandName(Class<T> commandRequestClass) {
        // Removes every occurrence of "Command" and "Request", then lowercases the first letter;
        // for example, CommandGetIdeasRequest becomes getIdeas. A name left empty makes substring
        // throw StringIndexOutOfBoundsException.
        String commandName = commandRequestClass.getSimpleName().replace("Command", "").replace("Request", "");
        commandName = commandName.substring(0, 1).toLowerCase() + commandName.substring(1);
        return commandName;
    }
}
