package com.elvovel.database.framework.server.commands;

/**
 * Empty abstract supertype; every subclass must sit in this package.
 */
public abstract class Response {
    /**
     * Package-private, so classes outside this package may not extend this class
     */
    Response() {
    }
}
