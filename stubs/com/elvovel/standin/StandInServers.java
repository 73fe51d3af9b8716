package com.elvovel.standin;

import com.elvovel.standin.api.StandInAccountStore;
import com.elvovel.standin.api.StandInApiServer;
import com.elvovel.standin.game.StandInGameServer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * Stand-in servers (not the game's real servers), one program in its own JVM with its state in
 * memory: the stand-in API server, which is also the resources host, on http://localhost:PORT/, and
 * the stand-in game server it lists.
 * {@code mvn -B -q compile exec:java -Dexec.mainClass=com.elvovel.standin.StandInServers -Dexec.args="9000"}
 * (the port; 9000 is the resources host the client asks by default). Run from the project folder.
 * {@code -DdemoSeconds=N} shortens each account's demo (2 hours by default).
 */
public class StandInServers {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
        StandInAccountStore accounts = new StandInAccountStore(Long.getLong("demoSeconds", StandInAccountStore.DEMO_MILLIS / 1000) * 1000);
        StandInApiServer api = new StandInApiServer(accounts, System.getProperty("user.dir"));

        // The game server and event socket: started here on the next port (with the accounts) and handed to the API
        // server, which lists it under game/list. The game server lists the API server's organisations.
        StandInGameServer game = StandInGameServer.start(accounts, port + 1);
        game.setOrganisations(api.organisations());
        api.setGameListing(game);

        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);
        server.setHandler(api);
        server.start();
        System.out.println("Stand-in API server and resources host on http://localhost:" + port + "/");
        server.join();
    }
}
