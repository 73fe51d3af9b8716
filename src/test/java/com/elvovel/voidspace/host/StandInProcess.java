package com.elvovel.voidspace.host;

import com.elvovel.standin.StandInServers;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.JUnitCore;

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

    /**
     * Starts the stand-in servers, with the given settings of their program (such as "-DdemoSeconds=5"), waits until
     * they answer and points the client's settings at them.
     */
    public static StandInProcess start(String... settings) throws IOException, InterruptedException {
        int port = freePort();
        File log = new File("target/standin-" + port + ".log");
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath()));
        command.addAll(List.of(settings));
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), StandInServers.class.getName(), String.valueOf(port)));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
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
        System.setProperty("analyticsUrl", standIn.url + "collect");
        System.setProperty("eventServerUrl", "http://localhost:" + (port + 1) + "/eventsocket/");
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

    /**
     * Starts a client in a JVM of its own, as surefire runs the tests: the given JUnit class, with
     * the settings pointing at these stand-ins. Its output goes to {@link #clientLog}.
     */
    public Process client(Class<?> test) throws IOException {
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Drobolectric.usePreinstrumentedJars=false", "--add-opens=java.base/java.io=ALL-UNNAMED"));
        for (String setting : new String[]{"apiServerUrl", "logServerUrl", "resourcesUrl", "eventServerUrl", "analyticsUrl"})
            command.add("-D" + setting + "=" + System.getProperty(setting));
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), JUnitCore.class.getName(), test.getName()));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(clientLog(test)).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroyForcibly));
        return process;
    }

    public File clientLog(Class<?> test) {
        return new File("target/" + test.getSimpleName() + "-" + port + ".log");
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
