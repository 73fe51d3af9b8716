package com.elvovel.standin.game;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.standin.StandInAccounts;
import com.elvovel.standin.StandInGameListing;
import com.elvovel.standin.StandInOrganisations;
import com.elvovel.voidspace.nogwt.NonGwtInitializer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in game server (not the game's real server), with the event socket beside it, on one port
 * of this machine. Under {@code /game}: pingGame, join/new|existing|newOrExisting (a user token
 * whose demo has not run out, and a character of the API stand-in's accounts; answers a connection
 * token), deleteChar, client-log,
 * and the game socket; under {@code /eventsocket}: the event socket. The game is one
 * StandInGameInstance, the realm game (joined with its game id) a StandInRealmGame. Runs in the
 * stand-in program's JVM, never in a client's: the simulation takes the server's side of UPUtils
 * for the whole process.
 */
public class StandInGameServer implements StandInGameListing {

    /** A join's connection token, for one account's character in one of the games. */
    static class Join {
        final StandInGameServer server;
        final long accountId;
        final long charId;
        final String name;
        final StandInGameInstance game;

        Join(StandInGameServer server, long accountId, long charId, String name, StandInGameInstance game) {
            this.server = server;
            this.accountId = accountId;
            this.charId = charId;
            this.name = name;
            this.game = game;
        }
    }

    private final StandInAccounts accounts;
    private final int port;
    private final StandInGameInstance game;
    private final StandInRealmGame realm;
    private final StandInEventSocket events;
    private final StandInCommands commands = new StandInCommands();
    /** Connection tokens: the latest join of each character stays valid for reconnects. */
    private final Map<String, Join> joins = new ConcurrentHashMap<>();
    private volatile StandInOrganisations organisations;

    private StandInGameServer(StandInAccounts accounts, int port) throws IOException {
        this.accounts = accounts;
        this.port = port;
        this.game = new StandInGameInstance();
        this.realm = new StandInRealmGame();
        this.events = new StandInEventSocket(accounts, this);
    }

    /** Starts the game server and event socket on the given port of this machine. */
    public static StandInGameServer start(StandInAccounts accounts, int port) throws Exception {
        UPUtils.setRuntimeSide(false);
        // The game's shared code (effects, sounds) reads Gdx.app: libGDX's headless backend gives it, as on a server
        new HeadlessApplication(new ApplicationAdapter() {});
        NonGwtInitializer.initialize();
        StandInGameServer gameServer = new StandInGameServer(accounts, port);
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new StandInSockJs(gameServer::connectGame)), "/game/socket/*");
        context.addServlet(new ServletHolder(new StandInSockJs(gameServer.events::connect)), "/eventsocket/*");
        context.addServlet(new ServletHolder(gameServer.new GameHttp()), "/game/*");
        server.setHandler(context);
        server.start();
        gameServer.game.start();
        gameServer.realm.start();
        return gameServer;
    }

    /** The event socket's address, the client's eventServerUrl. */
    public String eventServerUrl() {
        return "http://localhost:" + port + "/eventsocket";
    }

    @Override
    public String serverUrl() {
        return "http://localhost:" + port + "/game";
    }

    @Override
    public int activePlayers() {
        return game.getClients().size();
    }

    @Override
    public int realmPlayers() {
        return realm.players();
    }

    @Override
    public boolean realmTakesPlayers() {
        return realm.takesPlayers();
    }

    StandInEventSocket getEvents() {
        return events;
    }

    StandInCommands getCommands() {
        return commands;
    }

    /** The API stand-in's organisations, which the game's commands list. */
    public void setOrganisations(StandInOrganisations organisations) {
        this.organisations = organisations;
    }

    StandInOrganisations getOrganisations() {
        return organisations;
    }

    /** Whether the account is connected to the game as the named character. */
    boolean playsAs(long accountId, String name) {
        for (StandInClientConnection client : game.getClients())
            if (client.join().accountId == accountId && client.characterName().equals(name))
                return true;
        return false;
    }

    /** A game socket: a connection for the token's character, or the invalid-token answer the client checks for. */
    private StandInSockJs.Peer connectGame(String connectionToken) {
        Join join = connectionToken != null ? joins.get(connectionToken) : null;
        if (join != null)
            return join.game.connect(join);
        return new StandInSockJs.Peer() {
            @Override
            public void onOpen(StandInSockJs.Link link) {
                link.send("x{\"status\":\"invalid_token\"}");
            }

            @Override
            public void onText(String message) {
            }

            @Override
            public void onClose() {
            }
        };
    }

    private class GameHttp extends HttpServlet {
        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            String endpoint = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
            JSONObject answer;
            if (endpoint.equals("pingGame") || endpoint.equals("client-log")) {
                answer = status("success");
            } else if (endpoint.startsWith("join/")) {
                answer = join(endpoint.substring("join/".length()), request);
            } else if (endpoint.equals("deleteChar")) {
                answer = deleteChar(request);
            } else {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            response.setContentType("application/json");
            response.getWriter().write(answer.toJSONString());
        }
    }

    private JSONObject join(String kind, HttpServletRequest request) {
        Long accountId = accounts.accountIdForToken(request.getParameter("token"));
        if (accountId == null)
            return joinError("invalid_token", "Your login has expired. Please log in again.");
        if (!accounts.hasAccess(accountId))
            return joinError("demo_expired", "Your demo period has expired.");
        String name = request.getParameter("charName");
        long charId = -1;
        if (kind.equals("existing")) {
            charId = parseId(request.getParameter("charId"));
            name = accounts.characterName(accountId, charId);
            if (name == null)
                return joinError("unknown_character", "This character does not exist.");
        } else if (kind.equals("newOrExisting") || kind.equals("new")) {
            if (kind.equals("newOrExisting"))
                for (long id : accounts.characterIds(accountId))
                    if (accounts.characterName(accountId, id).equalsIgnoreCase(name))
                        charId = id;
            if (charId == -1)
                charId = accounts.createCharacter(accountId, name == null ? "" : name.trim());
            if (charId == -1)
                return joinError("name_taken", "This character name is not available.");
            name = accounts.characterName(accountId, charId);
        } else {
            return joinError("bad_request", "Unknown join " + kind);
        }
        long id = charId;
        joins.values().removeIf(join -> join.charId == id);
        String connectionToken = UUID.randomUUID().toString();
        StandInGameInstance instance = String.valueOf(REALM_GAME_ID).equals(request.getParameter("gameId")) ? realm : game;
        joins.put(connectionToken, new Join(this, accountId, charId, name, instance));
        JSONObject answer = status("success");
        answer.put("connToken", connectionToken);
        answer.put("charId", charId);
        return answer;
    }

    private JSONObject deleteChar(HttpServletRequest request) {
        Long accountId = accounts.accountIdForToken(request.getParameter("token"));
        long charId = parseId(request.getParameter("charId"));
        if (accountId == null || !accounts.deleteCharacter(accountId, charId)) {
            JSONObject answer = status("error");
            answer.put("error", accountId == null ? "invalid_token" : "unknown_character");
            return answer;
        }
        joins.values().removeIf(join -> join.charId == charId);
        return status("success");
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    private static JSONObject status(String status) {
        JSONObject answer = new JSONObject();
        answer.put("status", status);
        return answer;
    }

    private static JSONObject joinError(String errorKey, String message) {
        JSONObject answer = status("error");
        answer.put("errorKey", errorKey);
        answer.put("message", message);
        return answer;
    }
}
