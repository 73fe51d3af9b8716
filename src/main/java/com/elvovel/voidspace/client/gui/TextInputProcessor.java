/*
 * Reads each console line, stores it in the history, and then acts on it based on its first word.
 * Plain text goes to sendChat, the admin command passes its argument to the game client, and the
 * other known commands call ClientActions or print a usage line to the console. The history list
 * and historyIndex are shared between processInput, through remember, and doLogInput, so every
 * entered line moves the UP/DOWN position back below the newest entry. The commands window is
 * built the first time it is toggled and then kept for later toggles.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.graphics.Color;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.voidspace.client.ClientActions;
import com.elvovel.voidspace.client.GameClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a line typed into the game console into its effect. A line not starting with "/" is a
 * chat message to everyone; "/admin ..." hands the rest to the admin command handler; the other
 * slash commands (listed in the commands window, see {@link #toggleHelpWindow()}) run client
 * actions. Every entered line is kept in a history that UP and DOWN walk through.
 */
public class TextInputProcessor {

    private static final Logger log = Logger.getLogger(TextInputProcessor.class);

    /**
     * The switch compares these strings exactly against the first word of the line. The
     * placeholders such as " <name>" are added only to the keys in COMMANDS, for display.
     */
    static final String CMD_HELP = "/help";
    static final String CMD_ADMIN = "/admin";
    static final String CMD_WHISPER = "/w";
    static final String CMD_REPLY = "/r";
    static final String CMD_PLAYERS = "/players";
    static final String CMD_PING = "/ping";
    static final String CMD_TUTORIAL = "/tutorial";
    static final String CMD_BUILD = "/build";
    static final String CMD_ENERGY = "/energy";
    static final String CMD_GAUGES = "/gauges";
    static final String CMD_GRAPHICS_TEST = "/graphicstest";
    static final String CMD_ORGANIZATION = "/org";
    static final String CMD_SERVERS = "/servers";
    static final String CMD_LOGOUT = "/logout";

    /**
     * Command and its help text, in the order the commands window lists them.
     */
    private static final Map<String, String> COMMANDS = new LinkedHashMap<>();

    static {
        COMMANDS.put(CMD_HELP, "shows or hides this list");
        COMMANDS.put(CMD_WHISPER + " <name> <message>", "sends a message to one player only");
        COMMANDS.put(CMD_REPLY + " <message>", "answers the last player who whispered to you");
        COMMANDS.put(CMD_PLAYERS, "lists the players");
        COMMANDS.put(CMD_PING, "measures the connection to the server");
        COMMANDS.put(CMD_TUTORIAL, "turns the tutorial on or off");
        COMMANDS.put(CMD_BUILD, "starts the build mode");
        COMMANDS.put(CMD_ENERGY, "opens the controls of every energy node of your ship");
        COMMANDS.put(CMD_GAUGES, "opens the gauges");
        COMMANDS.put(CMD_GRAPHICS_TEST, "runs the graphics test");
        COMMANDS.put(CMD_ORGANIZATION + " <name>", "shows an organization");
        COMMANDS.put(CMD_SERVERS, "goes back to the server selection");
        COMMANDS.put(CMD_LOGOUT, "logs out");
        COMMANDS.put(CMD_ADMIN + " <command>", "runs an admin command ('/admin help' lists them)");
    }

    /**
     * The oldest lines are dropped beyond this many.
     */
    private static final int HISTORY_SIZE = 50;

    private final GameClient gameClient;
    private final List<String> history = new ArrayList<>();
    /**
     * Position while walking the history; history.size() means "below the newest line".
     */
    private int historyIndex = 0;
    private GCSimpleWindow helpWindow;

    public TextInputProcessor(GameClient gameClient) {
        this.gameClient = gameClient;
    }

    /**
     * Blank lines do nothing and are not remembered.
     */
    public void processInput(String input) {
        // A line made only of whitespace is ignored here, so it never enters the history and never
        // moves historyIndex.
        if (input == null || input.trim().isEmpty()) {
            return;
        }
        // The untrimmed input is stored, so "hi" and "hi " count as different lines when repeats
        // are skipped.
        remember(input);
        String line = input.trim();

        if (!line.startsWith("/")) {
            sendChat(line);
            return;
        }

        ClientActions actions = gameClient.getClientActions();
        // For "/w Bob hi", command is "/w" and argument is "Bob hi". Only a space separates the
        // command, so a tab leaves the whole line as one unknown command.
        String command = commandOf(line);
        String argument = line.substring(command.length()).trim();
        switch (command) {
            case CMD_ADMIN:
                gameClient.fireAdminCommand(argument);
                break;
            case CMD_HELP:
                toggleHelpWindow();
                break;
            case CMD_WHISPER:
                // The whole line is passed because whisper splits the name from the message
                // itself, including quoted names.
                whisper(line);
                break;
            case CMD_REPLY:
                if (argument.isEmpty()) {
                    printUsage(CMD_REPLY + " <message>");
                } else {
                    actions.respondToWhisper(argument);
                }
                break;
            case CMD_PLAYERS:
                actions.listPlayers();
                break;
            case CMD_PING:
                actions.ping();
                break;
            case CMD_TUTORIAL:
                actions.toggleTutorial();
                break;
            case CMD_BUILD:
                actions.startBuildMode();
                break;
            case CMD_ENERGY:
                actions.openAllEnergyControls();
                break;
            case CMD_GAUGES:
                actions.openGaugesDialog();
                break;
            case CMD_GRAPHICS_TEST:
                actions.startGraphicsTest();
                break;
            case CMD_ORGANIZATION:
                // A null token array is treated as bad input and prints the usage line, so
                // tokens[0] is only read when parsing succeeded.
                String[] tokens = CommandTokenizer.tokenizeCommand(line, CMD_ORGANIZATION, 1);
                if (tokens == null) {
                    printUsage(CMD_ORGANIZATION + " <name>");
                } else {
                    actions.openOrganizationDialog(tokens[0]);
                }
                break;
            case CMD_SERVERS:
                actions.openServerSelection();
                break;
            case CMD_LOGOUT:
                actions.logout();
                break;
            default:
                // Any other word starting with "/" lands here, including a bare "/" on its own.
                console().print("Unknown command '" + command + "'. Type " + CMD_HELP + " for the list of commands.");
        }
    }

    /**
     * Walks the history: up gives the line before the current one, down the line after it. Below
     * the newest line the answer is an empty line.
     */
    public String doLogInput(boolean up) {
        // With no history, the index does not move and an empty line is returned.
        if (history.isEmpty()) {
            return "";
        }
        if (up) {
            // Example with history ["a","b","c"] and index 3 after an entry: UP gives 2 ("c"), UP
            // gives 1 ("b"), DOWN gives 2 ("c"), DOWN gives 3 (""). Further DOWN presses stay at
            // 3, and UP presses at 0 keep returning "a".
            historyIndex = Math.max(0, historyIndex - 1);
        } else {
            historyIndex = Math.min(history.size(), historyIndex + 1);
        }
        return historyIndex < history.size() ? history.get(historyIndex) : "";
    }

    /**
     * Opens the window listing the console commands, or closes it when it is open.
     */
    public void toggleHelpWindow() {
        if (helpWindow == null) {
            // Built lazily on the first toggle. Later toggles open or close this same window.
            helpWindow = createHelpWindow(gameClient.getGraphicsEngine().getUiOverlayLayer());
        }
        if (helpWindow.isOpen()) {
            helpWindow.close();
        } else {
            helpWindow.open();
        }
    }

    private void remember(String input) {
        // Repeating the previous line does not add it again.
        if (history.isEmpty() || !history.get(history.size() - 1).equals(input)) {
            history.add(input);
            if (history.size() > HISTORY_SIZE) {
                // Once a 51st entry is added, the oldest one at index 0 is removed, which keeps
                // the list at HISTORY_SIZE.
                history.remove(0);
            }
        }
        // The index is reset even when a repeated line was not added, so the next UP always
        // returns the newest entry.
        historyIndex = history.size();
    }

    private static String commandOf(String line) {
        int space = line.indexOf(' ');
        return space < 0 ? line : line.substring(0, space);
    }

    /**
     * "/w name message": the name is one word, or quoted when it has spaces.
     */
    private void whisper(String line) {
        // Cutting CMD_WHISPER's length off the front assumes the line starts with exactly "/w",
        // which the switch has already ensured.
        String rest = line.substring(CMD_WHISPER.length()).trim();
        String name;
        String message;
        // Example: for rest `"Big Al" hello there` the closing quote is at 7, so name is "Big Al"
        // and message is "hello there".
        if (rest.startsWith("\"")) {
            int closingQuote = rest.indexOf('"', 1);
            if (closingQuote < 0) {
                printUsage(CMD_WHISPER + " <name> <message>");
                return;
            }
            name = rest.substring(1, closingQuote);
            message = rest.substring(closingQuote + 1).trim();
        } else {
            // For "/w Bob" there is no space, so name is "Bob" and message is empty, which then
            // prints the usage.
            int space = rest.indexOf(' ');
            name = space < 0 ? rest : rest.substring(0, space);
            message = space < 0 ? "" : rest.substring(space + 1).trim();
        }
        // A quoted empty name (`""`) or a missing message both end here without sending anything.
        if (Strings.isEmpty(name) || message.isEmpty()) {
            printUsage(CMD_WHISPER + " <name> <message>");
            return;
        }
        gameClient.getClientActions().sendChatMessage(name, message);
    }

    /**
     * In single player there is no server to pass the message on, so it is only shown here.
     */
    private void sendChat(String message) {
        if (gameClient.isSinglePlayer()) {
            console().print(gameClient.getLocalCharacterName("You") + ": " + message, true);
        } else {
            // A null recipient is used for the public message. whisper passes a player name to the
            // same method.
            gameClient.getClientActions().sendChatMessage(null, message);
        }
        log.debug("Chat message entered: " + message);
    }

    private void printUsage(String usage) {
        console().print("Usage: " + usage);
    }

    private GameConsole console() {
        return gameClient.getGameUI().gameConsole;
    }

    private GCSimpleWindow createHelpWindow(H5ELayer layer) {
        // The window is 550 by 550 and is filled to the whole screen on mobile.
        GCSimpleWindow window = new GCSimpleWindow(layer, "commandsHelp", "Commands", 550, 550, false);
        window.setFullscreenOnMobile(true);
        H5EScrollablePane scrollablePane = new H5EScrollablePane(window.getLayer(), "scrollpane-backing-1");
        window.add(scrollablePane).grow();
        scrollablePane.getContent().pad(5);
        // The LinkedHashMap keeps insertion order, so rows appear in the order the static block
        // added them. Each row has a grey command label and an indented help text that wraps.
        for (Map.Entry<String, String> command : COMMANDS.entrySet()) {
            H5ELabel commandLabel = scrollablePane.getContent().add(new H5ELabel(command.getKey(), layer)).left().top().padBottom(5f).getActor();
            H5ELabel helpLabel = scrollablePane.getContent().add(new H5ELabel(command.getValue(), layer)).left().top().padLeft(25f).padBottom(5f).grow().getActor();
            commandLabel.setColor(Color.valueOf("#959595"));
            helpLabel.setWrap(true);
            scrollablePane.getContent().row();
        }
        // Centres the window in the layer.
        window.positionProportionally(0.5f, 0.5f);
        return window;
    }
}
