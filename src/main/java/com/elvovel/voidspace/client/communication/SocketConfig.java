/*
 * Mutable holder for a socket's base URL and parameter string.
 */
package com.elvovel.voidspace.client.communication;

public class SocketConfig {
    public String baseUrl;
    public String params;
}
