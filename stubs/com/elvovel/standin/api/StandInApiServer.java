package com.elvovel.standin.api;

import com.elvovel.database.framework.shared.AccessResult;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.standin.StandInGameListing;
import com.elvovel.standin.StandInOrganisations;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in API server (not the game's real API server): answers what the client's login screen,
 * social dialog, store and log sender ask of {@code <api>/api/v1/...}, from the in-memory accounts,
 * and serves the resources host's images and audio from the project's placeholder art. One Jetty
 * handler; the game stand-in is listed under game/list through {@link #setGameListing}.
 */
public class StandInApiServer extends AbstractHandler {

    /** Images come from the stand-in's placeholder art, audio from the game's own assets. */
    static final String IMAGES = "stubs/resources/images", AUDIO = "src/main/assets/audio";
    /** The store's credit packs and products. */
    static final String STORE = "stubs/resources/store.json";

    private final StandInAccountStore accounts;
    private final StandInFriends friends;
    private final StandInCommands commands;
    private final StandInStore store;
    private final String root;
    private final String build;
    private volatile StandInGameListing gameListing;

    /**
     * @param root the project folder the resources are read from
     */
    public StandInApiServer(StandInAccountStore accounts, String root) throws IOException {
        this.accounts = accounts;
        this.friends = new StandInFriends(accounts);
        this.commands = new StandInCommands(accounts);
        this.store = new StandInStore(accounts, new File(root, STORE).toPath());
        this.root = root;
        this.build = buildNumber();
    }

    /** The organisations, which the game stand-in lists too. */
    public StandInOrganisations organisations() {
        return commands;
    }

    /** The game server game/list names. */
    public void setGameListing(StandInGameListing gameListing) {
        this.gameListing = gameListing;
    }

    @Override
    public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException {
        baseRequest.setHandled(true);
        if (target.startsWith("/images/") || target.startsWith("/audio/")) {
            serveFile(target, response);
            return;
        }
        if (target.equals("/tos") || target.equals("/privacy")) {
            response.setContentType("text/plain; charset=utf-8");
            response.getWriter().write(target.equals("/tos")
                    ? "Terms of Service of the stand-in server: it keeps accounts in memory only, for trying the game on this machine."
                    : "Privacy Policy of the stand-in server: what you enter stays in this machine's memory until the stand-in stops.");
            return;
        }
        if (target.equals("/collect")) {
            // Analytics data: accepted and dropped.
            return;
        }
        if (!target.startsWith("/api/v1/")) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        JSONObject answer = answer(target.substring("/api/v1/".length()), request);
        response.setContentType("application/json; charset=utf-8");
        response.getWriter().write(answer.toJSONString());
    }

    private JSONObject answer(String endpoint, HttpServletRequest request) {
        String group = endpoint.contains("/") ? endpoint.substring(0, endpoint.indexOf('/')) : endpoint;
        String action = endpoint.substring(group.length() + (endpoint.contains("/") ? 1 : 0));
        switch (group) {
            case "auth":
                return auth(action, request);
            case "log":
                // Log entries are accepted and dropped.
                return status("success");
        }
        // Asked before sign-in too, to set up the app store's offers.
        if (endpoint.equals("credits/fetchStoreItemList")) return store.creditItems();
        StandInAccountStore.Account account = accounts.accountForToken(userToken(request));
        if (account == null) return error("invalid_token");
        switch (group) {
            case "game":
                return game(action, account);
            case "friend":
                return friends.answer(action, account.id, request.getParameter("characterName"));
            case "command":
                return commands.execute(action, request.getParameter("data"), account);
            case "credits":
            case "paypal":
            case "product":
            case "token": {
                Map<String, String> params = new HashMap<>();
                for (String name : Collections.list(request.getParameterNames())) params.put(name, request.getParameter(name));
                return store.answer(endpoint, params, account);
            }
            case "user":
                if (action.equals("charList")) {
                    JSONArray list = new JSONArray();
                    for (long charId : accounts.characterIds(account.id)) list.add(accounts.characterName(account.id, charId));
                    return success("list", list);
                }
                break;
        }
        return error("unknown_endpoint");
    }

    private JSONObject auth(String action, HttpServletRequest request) {
        switch (action) {
            case "register": {
                String error = accounts.register(request.getParameter("email"), request.getParameter("character"), request.getParameter("password"));
                if (error != null) return status(error);
                return signedIn(accounts.login(request.getParameter("email"), request.getParameter("password")));
            }
            case "login": {
                // Only e-mail and password sign anyone in: the Google and Play licence stand-ins never do.
                if (!"password".equals(request.getParameter("provider"))) return error("provider_refused");
                JSONObject params = parse(request.getParameter("params"));
                StandInAccountStore.Account account = params == null ? null
                        : accounts.login(params.getStringOrNull("email"), params.getStringOrNull("password"));
                return account == null ? error("wrong_email_or_password") : signedIn(account);
            }
            case "verify": {
                String token = request.getParameter("token");
                StandInAccountStore.Account account = accounts.accountForToken(token);
                if (account == null) return error("invalid_token");
                JSONObject answer = success("token", token);
                answer.put("userId", account.id);
                return answer;
            }
            case "link":
                // Neither Google nor the licence is ever verified here.
                return status(accounts.accountForToken(request.getParameter("token")) == null ? "invalid_token" : "not_verified");
            case "impersonate":
                // No stand-in account is an admin.
                return error(accounts.accountForToken(request.getParameter("token")) == null ? "invalid_token" : "not_admin");
        }
        return error("unknown_endpoint");
    }

    private JSONObject signedIn(StandInAccountStore.Account account) {
        JSONObject answer = success("token", accounts.issueToken(account.id));
        answer.put("userId", account.id);
        return answer;
    }

    private JSONObject game(String action, StandInAccountStore.Account account) {
        switch (action) {
            case "list": {
                JSONArray list = new JSONArray();
                JSONObject entry = gameEntry(account);
                if (entry != null) list.add(entry);
                return success("list", list);
            }
            case "battle_royale": {
                // The listed game server's realm game: running while its lobby takes players.
                JSONObject entry = gameEntry(account);
                if (entry == null) return error("no_server");
                entry.put("id", StandInGameListing.REALM_GAME_ID);
                entry.put("name", "Stand-in Battle Royale");
                entry.put("activePlayers", gameListing.realmPlayers());
                entry.put("status", gameListing.realmTakesPlayers() ? "running" : "in_match");
                return entry;
            }
            case "listCharacters": {
                JSONArray list = new JSONArray();
                for (long charId : accounts.characterIds(account.id)) {
                    JSONObject character = new JSONObject();
                    character.put("id", charId);
                    character.put("name", accounts.characterName(account.id, charId));
                    list.add(character);
                }
                return success("list", list);
            }
        }
        return error("unknown_endpoint");
    }

    /** The game stand-in as a game/list entry, with the account's demo access; null while there is none. */
    private JSONObject gameEntry(StandInAccountStore.Account account) {
        StandInGameListing game = gameListing;
        if (game == null) return null;
        JSONObject entry = new JSONObject();
        entry.put("id", 1L);
        entry.put("name", "Stand-in Game");
        entry.put("serverUrl", game.serverUrl());
        entry.put("activePlayers", game.activePlayers());
        entry.put("serverBuild", build);
        long timeLeft = accounts.demoTimeLeft(account.id);
        entry.put("access", (timeLeft > 0 ? AccessResult.DEMO : AccessResult.DEMO_EXPIRED).name());
        entry.put("demoTimeLeft", timeLeft);
        return entry;
    }

    private void serveFile(String target, HttpServletResponse response) throws IOException {
        String path = target.startsWith("/images/") ? IMAGES + target.substring("/images".length()) : AUDIO + target.substring("/audio".length());
        File file = new File(root, path);
        if (target.contains("..") || !file.isFile()) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        response.setContentType(path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
        Files.copy(file.toPath(), response.getOutputStream());
    }

    /** The token of "Authorization: Bearer user: <token>". */
    static String userToken(HttpServletRequest request) {
        String header = request.getHeader("Authorization");
        return header != null && header.startsWith("Bearer user: ") ? header.substring("Bearer user: ".length()).trim() : null;
    }

    static JSONObject parse(String json) {
        try {
            Object parsed = json == null ? null : JSONParserFactory.getParser().parse(json);
            return parsed instanceof JSONObject ? (JSONObject) parsed : null;
        } catch (Exception e) {
            return null;
        }
    }

    static JSONObject status(String status) {
        JSONObject answer = new JSONObject();
        answer.put("status", status);
        return answer;
    }

    static JSONObject success(String key, Object value) {
        JSONObject answer = status("success");
        answer.put(key, value);
        return answer;
    }

    static JSONObject error(String error) {
        JSONObject answer = status("error");
        answer.put("error", error);
        return answer;
    }

    /** The client's build, as the same build.properties gives it. */
    private static String buildNumber() {
        Properties properties = new Properties();
        try (InputStream in = StandInApiServer.class.getClassLoader().getResourceAsStream("build.properties")) {
            if (in != null) properties.load(in);
        } catch (IOException e) {
            // No build known: the entry says "unset", as the client does.
        }
        return properties.getProperty("buildNumber", "unset");
    }
}
