/*
 * Pairs a request with its runtime class, taken from getClass, so a null request throws
 * NullPointerException.
 */
package com.elvovel.database.framework.server.commands;

public class CommandRequestWrapper<C> {
    public C request;
    public Class<C> requestClass;

    public CommandRequestWrapper(C request) {
        this.request = request;
        this.requestClass = ((Class<C>) request.getClass());
    }

    public CommandRequestWrapper() {
    }
}
