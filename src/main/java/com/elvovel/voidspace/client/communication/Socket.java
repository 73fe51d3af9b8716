/*
 * Text connection contract; connect, input processing and send may throw IOException.
 */
package com.elvovel.voidspace.client.communication;

import java.io.IOException;

public interface Socket {
    void connect() throws IOException;
    void disconnect();
    void processInput() throws IOException;
    void send(String text) throws IOException;
}
