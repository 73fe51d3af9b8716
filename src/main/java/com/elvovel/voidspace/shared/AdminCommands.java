/*
 * Registers the admin console commands. The initializer of each constant calls addCommand, which
 * stores a command text and its help line in a static list and returns the text, so every CMD_
 * constant holds the exact command string. Static initializers run in declaration order, so the
 * list fills in the order the constants appear, and getHelp prints them in that order. The nested
 * AdminCommand type pairs the text with its help and compares the text case-insensitively.
 */
package com.elvovel.voidspace.shared;

import java.util.ArrayList;
import java.util.List;

public class AdminCommands {
    /**
     * This must stay declared above every constant: the initializers below run in textual order
     * and would otherwise call add on a still-null list, failing class initialization.
     */
    private static final List<AdminCommand> commands = new ArrayList<>();

    /**
     * Its value is "help", and as the first entry it is the first block in getHelp's output.
     */
    public static final String CMD_HELP = addCommand(
            "help",
            "shows this help screen"
    );

    public static final String CMD_SPRITE = addCommand(
            "sprite",
            "creates a sprite with the given sprite-type below the player-ship"
    );

    public static final String CMD_SPAWN_SHIP = addCommand(
            "spawn ship",
            "spawns a derelict ship"
    );

    public static final String CMD_SPAWN_IRON = addCommand(
            "spawn iron",
            "spawns a crate with iron ore"
    );

    /**
     * "make" is a prefix of "makegroup" with no space between them, so a caller matching only the
     * start of the input cannot tell the two apart.
     */
    public static final String CMD_MAKE = addCommand(
            "make",
            "spawns any item via ConstructDef DB key"
    );

    public static final String CMD_MAKEGROUP = addCommand(
            "makegroup",
            "spawns any group via ConstructDefGroup DB key"
    );

    /**
     * The three spawn-with-AI commands share the "spawn " prefix with the ship and iron crate
     * entries above.
     */
    public static final String CMD_SPAWN_FOLLOWER = addCommand(
            "spawn follower",
            "spawns a ship with an ai that follows the target"
    );

    public static final String CMD_SPAWN_ATTACKER = addCommand(
            "spawn attacker",
            "spawns a ship with an ai that attacks the target"
    );

    public static final String CMD_SPAWN_AGGRESSOR = addCommand(
            "spawn aggressor",
            "spawns a ship with an ai that searches for and attacks targets"
    );

    /**
     * "resync" is a single word and does not share the "sync " prefix used by the sync family
     * further down.
     */
    public static final String CMD_RESYNC = addCommand(
            "resync",
            "forces a resync"
    );

    public static final String CMD_STATS = addCommand(
            "stats",
            "show stats like memory consumption or packets received/sent"
    );

    /**
     * There are six profiler entries, and each "start", "stop" and "reset" text is also the start
     * of its " all" variant, as "profiler start" is of "profiler start all".
     */
    public static final String CMD_PROFILER_START = addCommand(
            "profiler start",
            "Activate the server-profiler"
    );

    public static final String CMD_PROFILER_STOP = addCommand(
            "profiler stop",
            "Deactivate the server-profiler"
    );

    public static final String CMD_PROFILER_RESET = addCommand(
            "profiler reset",
            "Reset the server-profiler"
    );

    public static final String CMD_PROFILER_START_ALL = addCommand(
            "profiler start all",
            "Activate the server-profiler for all simulators"
    );

    public static final String CMD_PROFILER_STOP_ALL = addCommand(
            "profiler stop all",
            "Deactivate the server-profiler for all simulators"
    );

    public static final String CMD_PROFILER_RESET_ALL = addCommand(
            "profiler reset all",
            "Reset the server-profiler for all simulators"
    );

    /**
     * "dump" begins four later commands, "dump target", "dump target client", "dump physics" and
     * "dump physics client", so only exact or longest-first matching tells them apart.
     */
    public static final String CMD_DUMP = addCommand(
            "dump",
            "Dumps the current simulator state to a file"
    );

    public static final String CMD_LAYER = addCommand(
            "layer",
            "toggles the debug-layer"
    );

    public static final String CMD_DRAWCALLS = addCommand(
            "drawcalls",
            "toggle display for draw call count"
    );

    public static final String CMD_CRASHCLIENT = addCommand(
            "crash client",
            "manually crash the client to test the recovery"
    );

    public static final String CMD_CRASHSERVER = addCommand(
            "crash server",
            "manually crash the server to test the recovery"
    );

    public static final String CMD_DESTROY = addCommand(
            "destroy",
            "destroy the selected object"
    );

    public static final String CMD_KILL = addCommand(
            "kill",
            "cause 100% damage to the selected object"
    );

    /**
     * Camera commands are two-word strings, and the space is part of the stored text, so "cam
     * reset" compares equal only to input containing that space.
     */
    public static final String CMD_CAM_RESET = addCommand(
            "cam reset",
            "reset to default camera mode"
    );

    public static final String CMD_CAM_GHOST = addCommand(
            "cam ghost",
            "activate ghost mode"
    );

    public static final String CMD_CAM_FOLLOW = addCommand(
            "cam follow",
            "activate follow mode for selected object"
    );

    public static final String CMD_PREC_START = addCommand(
            "prec start",
            "start packet recorder"
    );

    public static final String CMD_PREC_STOP = addCommand(
            "prec stop",
            "stop packet recorder"
    );

    public static final String CMD_PREC_PRINT = addCommand(
            "prec print",
            "print recorded data"
    );

    /**
     * Stored as "tickDelay" in mixed case; AdminCommand.equals ignores case, so "tickdelay" also
     * matches.
     */
    public static final String CMD_TICKDELAY = addCommand(
            "tickDelay",
            "toggle tick delay"
    );

    public static final String CMD_LOCATION = addCommand(
            "location",
            "show location"
    );

    public static final String CMD_DEATHFADE_START = addCommand(
            "deathfade start",
            "start death-fadeout"
    );

    public static final String CMD_DEATHFADE_STOP = addCommand(
            "deathfade stop",
            "stop death-fadeout"
    );

    public static final String CMD_UID = addCommand(
            "uid",
            "print the uid of the selected object and copy it to the clipboard"
    );
    public static final String CMD_DUMP_TARGET = addCommand(
            "dump target",
            "Opens a browser window with target dump info"
    );

    public static final String CMD_DUMP_TARGET_CLIENT = addCommand(
            "dump target client",
            "Opens a browser window with target dump info for the client"
    );

    public static final String CMD_DUMP_PHYSICS = addCommand(
            "dump physics",
            "Opens a browser window with target dump physics info"
    );

    public static final String CMD_DUMP_PHYSICS_CLIENT = addCommand(
            "dump physics client",
            "Opens a browser window with target dump physics info for the client"
    );

    /**
     * The constant is named CMD_MUSIC, but its command text is "play".
     */
    public static final String CMD_MUSIC = addCommand(
            "play",
            "Plays the specified category of music."
    );

    public static final String CMD_UI_SHOWUPDATES = addCommand(
            "ui showupdates",
            "Toggle the flickering of the UI on buffer update."
    );

    public static final String CMD_INFO = addCommand(
            "info",
            "get general information"
    );

    /**
     * The two gef entries differ only in their last word, test or live.
     */
    public static final String CMD_GEF_MODE_TEST = addCommand(
            "gef mode test",
            "Turns GEF to test mode for this user"
    );

    public static final String CMD_GEF_MODE_LIVE = addCommand(
            "gef mode live",
            "Turns GEF to live mode for this user"
    );

    public static final String CMD_TRIGGER_STACKS = addCommand(
            "trigger stacks",
            "Triggers the DroppedInSpace event on all stackables in space to make them merge"
    );

    public static final String CMD_SYNC_OFF = addCommand(
            "sync off",
            "turns off sync checks"
    );

    public static final String CMD_SYNC_ON = addCommand(
            "sync on",
            "turns on sync checks"
    );

    public static final String CMD_SYNC_NOW = addCommand(
            "sync now",
            "runs a sync-check now (player-only)"
    );

    public static final String CMD_SYNC_FULL = addCommand(
            "sync full",
            "runs a sync-check now (full"
    );

    public static final String CMD_COMMAND_CLIENT = addCommand(
            "command client",
            "runs a sync-check now (full"
    );

    public static final String CMD_COMMAND_SIMPLE_TEST = addCommand(
            "command simple test",
            "test the simple-command system"
    );

    public static final String CMD_COMMAND_GAME_TEST = addCommand(
            "command game test",
            "test the game-command system"
    );

    /**
     * The three store-order entries all begin with "command store order ", so their last word
     * alone selects list, create or delete.
     */
    public static final String CMD_COMMAND_STORE_ORDER_LIST = addCommand(
            "command store order list",
            "get list of store orders"
    );

    public static final String CMD_COMMAND_STORE_ORDER_CREATE = addCommand(
            "command store order create",
            "create a new store order"
    );

    public static final String CMD_COMMAND_STORE_ORDER_DELETE = addCommand(
            "command store order delete",
            "delete a store order"
    );

    /**
     * The four debug entries share the "debug " prefix, and the collider one is stored as "debug
     * collider", singular, despite the plural constant name.
     */
    public static final String CMD_DEBUG_PHYSICS = addCommand(
            "debug physics",
            "toggle physics debugging"
    );

    public static final String CMD_DEBUG_COLLIDERS = addCommand(
            "debug collider",
            "toggle colliders shape render"
    );

    public static final String CMD_DEBUG_PLAYBACK = addCommand(
            "debug playback",
            "play intro video"
    );

    public static final String CMD_DEBUG_OXYGEN = addCommand(
            "debug oxygen",
            "show oxygen space structure for the selected object"
    );

    public static final String CMD_TEST_BINDING = addCommand(
            "test binding",
            "Test keybinding"
    );

    public static final String CMD_MIN_ZOOM = addCommand(
            "min zoom",
            "Override minimum zoom level"
    );

    /**
     * Quest subcommands use hyphens inside their second word, as in "quest restart-noob", so the
     * hyphenated form is the whole text.
     */
    public static final String CMD_QUEST_RESTART_NOOB = addCommand(
            "quest restart-noob",
            "restart noob quests"
    );
    public static final String CMD_QUEST_CHOOSE_QUEST = addCommand(
            "quest start",
            "Start a quest by the given name"
    );
    public static final String CMD_QUEST_GET_CURRENT = addCommand(
            "quest get-current",
            "load current quests"
    );
    public static final String CMD_QUEST_GET_LOCAL = addCommand(
            "quest get-local",
            "print local quests"
    );


    public static final String CMD_BUILD_MODE = addCommand(
            "build mode",
            "Start build mode"
    );

    public static final String CMD_FLUID_TRANSFER = addCommand(
            "fluid transfer",
            "Open fluid transfer dialog"
    );


    /**
     * The value is "boost"; the mixed-case constant name has no effect on the stored text.
     */
    public static final String CMD_Boost = addCommand(
            "boost",
            "Boost controlled object velocity"
    );

    /**
     * "realm start" is also the start of "realm start cd", so the two differ only by the trailing
     * " cd".
     */
    public static final String CMD_REALM_SKIP_COUNTDOWN = addCommand(
            "realm skip cd",
            "skip realm countdown"
    );

    public static final String CMD_REALM_START_COUNTDOWN = addCommand(
            "realm start cd",
            "start realm countdown"
    );

    public static final String CMD_REALM_START_GAME = addCommand(
            "realm start",
            "start realm game"
    );

    public static final String CMD_REALM_LOBBY = addCommand(
            "realm lobby",
            "open a new realm lobby window"
    );

    public static final String CMD_LEARN_IDEA = addCommand(
            "learn idea",
            "learns the idea with the given name / id"
    );

    public static final String CMD_COMPLETE_JOB = addCommand(
            "complete job",
            "completes the current invention job"
    );

    /**
     * "set" begins "set error state", so a start-of-input match on "set" would also accept that
     * longer command.
     */
    public static final String CMD_SET_FIELD = addCommand(
            "set",
            "sets a field on the selected object or inventory object"
    );

    public static final String CMD_GET_FIELD = addCommand(
            "get",
            "gets a field on the selected object or inventory object"
    );

    public static final String CMD_REPAIR_ALL = addCommand(
            "repair all",
            "run all repair commands"
    );

    public static final String CMD_REPAIR_LINKS = addCommand(
            "repair links",
            "scan and repair link-issues"
    );

    public static final String CMD_SET_ERROR_STATE = addCommand(
            "set error state",
            "Sets the error-state on an object"
    );

    public static final String CMD_RESET_ERROR_STATE = addCommand(
            "reset error state",
            "Resets the error-state on all objects in the simulator"
    );

    public static final String CMD_SUICIDE = addCommand(
            "suicide",
            "kill own character"
    );

    /**
     * "heal" is a prefix of "heal target", so a start-of-input match on "heal" would also accept
     * the targeted form.
     */
    public static final String CMD_HEAL = addCommand(
            "heal",
            "heal own character and restore oxygen"
    );

    public static final String CMD_HEAL_TARGET = addCommand(
            "heal target",
            "heal target object and controller and restore oxygen"
    );

    public static final String CMD_TUTORIAL_CODES = addCommand(
            "tutorialcodes",
            "Enables and disables the watching of tutorial code triggers in the chat console."
    );

    /**
     * "block cell" and "unblock cell" differ only by the leading "un", so neither is a prefix of
     * the other.
     */
    public static final String CMD_BLOCK_CELL = addCommand(
            "block cell",
            "Blocks the specified sector from access."
    );

    public static final String CMD_UNBLOCK_CELL = addCommand(
            "unblock cell",
            "Removed the blocker from the specified sector."
    );

    /**
     * The help text carries usage syntax, a range followed by the message text, and getHelp prints
     * it verbatim.
     */
    public static final String CMD_SEND_NOTIFICATION = addCommand(
            "send notification",
            "Sends a notification to players in range. Syntax: /admin send notification <range> <text>"
    );
    public static final String CMD_RELATIONSHIP = addCommand(
            "relationship",
            "Find the relationship between the current character and the selected object"
    );

    public static final String CMD_BREAKPOINT_CLIENT = addCommand(
            "breakpoint client",
            "Loads the currently selected object on the client and provides a breakpoint for debugging"
    );

    public static final String CMD_BREAKPOINT_SERVER = addCommand(
            "breakpoint server",
            "Loads the currently selected object on the server and provides a breakpoint for debugging"
    );
    public static final String CMD_KNOCKOUT = addCommand(
            "knockout",
            "Knockout selected character"
    );

    /**
     * There are three tick-skip entries, and per their help lines the queued and universe forms
     * expect a number N after the command text.
     */
    public static final String CMD_TICK_SKIP_OFF = addCommand(
            "tick skip off",
            "Turn tick skip off"
    );
    public static final String CMD_TICK_SKIP_QUEUED = addCommand(
            "tick skip queued",
            "param N. Skip up to N queued up ticks"
    );
    public static final String CMD_TICK_SKIP_UNIVERSE = addCommand(
            "tick skip universe",
            "param N. Skip N universe ticks between processing"
    );
    /**
     * This is the last registration, so its block ends the getHelp output.
     */
    public static final String CMD_HACK_SECURITY = addCommand(
            "hack security",
            "Hack the security of the targeted object"
    );

    /**
     * Commands are added with no duplicate check, so a repeated text would show up twice in help;
     * the method is private and only reached from the field initializers, so the list is fixed
     * once the class is initialized.
     */
    private static String addCommand(String command, String help) {
        AdminCommand cmd = new AdminCommand(command, help);
        commands.add(cmd);
        return command;
    }

    /**
     * Builds a fresh string on each call: a header line, then for each command its text and, on
     * the next line, its help indented by two spaces, such as "help" followed by "  shows this
     * help screen".
     */
    public static String getHelp() {
        StringBuilder sb = new StringBuilder();
        sb.append("Admin Commands(all preceded by '/admin '): ").append("\n");
        for (AdminCommand cmd : commands) {
            sb.append(cmd.command).append("\n");
            sb.append("  ").append(cmd.help).append("\n");
        }
        return sb.toString();
    }

    public static class AdminCommand {
        /**
         * The fields are protected and final, readable by getHelp in the outer class and fixed
         * after construction.
         */
        protected final String command;
        protected final String help;

        /**
         * The constructor is private, yet the enclosing AdminCommands can call it, so instances
         * come only from addCommand.
         */
        private AdminCommand(String command, String help) {
            this.command = command;
            this.help = help;
        }

        /**
         * This is an overload taking String, not an override of equals(Object), so collections
         * such as List.contains never use this case-insensitive comparison; a null argument gives
         * false.
         */
        public boolean equals(String command) {
            return this.command.equalsIgnoreCase(command);
        }
    }
}
