package com.elvovel.voidspace.host;

import com.elvovel.standin.StandInServers;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Runs the stand-in servers ({@link StandInServers}) in a JVM of their own, as the README start
 * does, on a free loopback port, and points the client's settings at them; {@link #close()} ends
 * the process. Start it before {@link VoidspaceStart#start()}.
 */
public final class StandInProcess implements AutoCloseable {

    private final Process process;
    /** The port of the API server and resources host; the game stand-in takes the next one. */
    public final int port;
    /** http://localhost:PORT/ */
    public final String url;

    private StandInProcess(Process process, int port) {
        this.process = process;
        this.port = port;
        this.url = "http://localhost:" + port + "/";
    }

    /** Starts the stand-in servers, waits until they answer and points the client's settings at them. */
    public static StandInProcess start() throws IOException, InterruptedException {
        int port = freePort();
        File log = new File("target/standin-" + port + ".log");
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), StandInServers.class.getName(), String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(log).start();
        StandInProcess standIn = new StandInProcess(process, port);
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroyForcibly));
        for (long end = System.currentTimeMillis() + 60_000; !answers(port); Thread.sleep(100)) {
            if (!process.isAlive() || System.currentTimeMillis() > end) {
                process.destroyForcibly();
                throw new IllegalStateException("The stand-in servers did not start, see " + log);
            }
        }
        System.setProperty("apiServerUrl", standIn.url);
        System.setProperty("logServerUrl", standIn.url);
        System.setProperty("resourcesUrl", standIn.url);
        System.setProperty("eventServerUrl", standIn.url + "eventsocket/");
        return standIn;
    }

    /** Both the free port and the next one (the game stand-in's). */
    private static int freePort() throws IOException {
        while (true) {
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                 ServerSocket next = new ServerSocket(socket.getLocalPort() + 1, 1, InetAddress.getLoopbackAddress())) {
                return socket.getLocalPort();
            } catch (IOException e) {
                // The next port is taken: try another pair.
            }
        }
    }

    private static boolean answers(int port) {
        try (Socket ignored = new Socket(InetAddress.getLoopbackAddress(), port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
