/*
 * Keeps the client's version constants, a built-in list of release notes, and helpers that turn
 * the build number into a version label. The version, build number and commit fields are public
 * and non-final, so other code can assign them after class loading. The helpers treat a null or
 * "unset" build number as absent, and the version label then shows only the base version.
 */
package com.elvovel.voidspace.client;

public class ClientVersion {
    /**
     * Public, static and mutable; code that assigns it changes the value every reader sees.
     */
    public static int SAVE_VERSION = 7;
	public static String VERSION = "0.8.0";
	/**
	 * "unset" is the sentinel that isBuildNumberSet and getBuildNumber test for; a null value is
	 * treated the same way.
	 */
	public static String BUILD_NUMBER = "unset";
    public static String GIT_COMMIT = "unset";

    /**
     * Entries are listed newest first, each holding a version label and the note lines for that
     * release.
     */
    public static final ChangeLogEntry[] CHANGE_LOG = new ChangeLogEntry[] {
        new ChangeLogEntry("0.3.7",
                "- Fixed multiple bugs causing resyncs issues",
                "- Implemented group-management UI as alternative to using /group commands",
                "- Fixed a number of bugs observed under \"rotation\" view (use /rotation command to activate)",
                "- Implemented \"sticky\" user settings (hiding on-screen controls will now survive a refresh)",
                "- Converted various info sections into UI windows (help, controls, changelog, etc.)",
                "- Fixed bugs within the UI windowing system",
                "- Fixed \"sticky\" controls bug when opposing controls are engaged repeatedly",
                "- Improved zoom-in/zoom-out effect in the game world",
                "- Added zoom-in/zoom-out to the world map, using mouse wheel or swipe",
                "- Made game console scrollable using the mouse wheel or swipe",
                "- Improved target pointer positioning (it no longer traces the screen edge)",
                "- Added label to target pointer, to help identify remote target"
        ),
        new ChangeLogEntry("0.3.6",
                "- A bunch of bug fixes"
        ),
        new ChangeLogEntry("0.3.5",
                "- Reworked the way packets are handled - might fix resync issues"
        ),
        new ChangeLogEntry("0.3.4",
                "- Added a first collision system"
        ),
        new ChangeLogEntry("0.3.3",
                "- Added AI to all ships",
                "- Added waypoint navigation"
        ),
        new ChangeLogEntry("0.3.2",
                "- Added the slash command /rotation - try it and see what it does :)",
                "- /r will now reply to the last whisper/PM",
                "- The whisper command (/w) now takes quotes (\"\") around the nickname for names with spaces",
                "- The whisper command will now tell you who the PM came from and will let you know if the nickname doesn't exist",
                "- Major performance updates to the AI system which affects missiles, drones, and turrets",
                "- Missiles now last MUCH longer once they're launched (15 seconds) - launch speed is also increased",
                "- Fixed a bug where attacking and destroying the missile factory didn't show explosions",
                "- Fixed bugs with the onscreen controls AND added a new button-based movement control",
                "- Fixed a problem that was causing major graphical lag issues with 0.3.1-RC4 after a few minutes of play"
        ),
        new ChangeLogEntry("0.3.1",
                "- Changes to the UI",
                "- Added desktop notifications",
                "- The split-stack window value will be automatically highlighted when the window opens, making it quicker to split something"
        ),
        new ChangeLogEntry("0.3.0",
                "- You can now 'Take Over' derelict ships and board ships that you have created or that you have permissions for",
                "- Collection is now a continuous action. Go away and come back and your collection will continue (even when you're out of the game)",
                "- Build markers allow you to set where you want something built, and other people can help you",
                "- A lot of work done under-the-hood. The database, authentication, servers, configuration, everything is different",
                "- Lots of bug fixes, but a rareish sync issue remains",
                "- Moved all of the static resources from the simulation server to the cloud to minimize latency",
                "- Moved some of the simulation severs into the cloud for even better latency and up-time",
                "- The progress bar when performing actions now shows a countdown timer"
        ),
        new ChangeLogEntry("0.2.9c",
                "- Fixed the bug that was taking the server down"
        ),
        new ChangeLogEntry("0.2.9b",
                "- Fixed the bug with server restarts not allowing players back on"
        ),
        new ChangeLogEntry("0.2.9",
                "- New ships now have: energy storage and an energy generator",
                "- Lasers now use energy",
                "- The energy generator will replenish energy as long as there is at least 1 hydrogen in the cargo hold",
                "- The background image has changed",
                "- Extensive positioning to prepare the code-base for some major performance enhancements",
                "- Bug fixes"
        )
    };

    public static String getVersionWithBuildNumber() {
        // Falls back to the bare version when the build number is null or "unset"; for example,
        // VERSION "0.8.0" with BUILD_NUMBER "42" gives "0.8.0-build42", and with "unset" gives
        // "0.8.0".
        if (!isBuildNumberSet())
            return VERSION;
        return VERSION + "-build" + BUILD_NUMBER;
    }

    /**
     * A local record of one release, separate from the database ChangeLogEntry type used when the
     * changelog is loaded from the server.
     */
    public static class ChangeLogEntry {
        public final String version;
        public final String[] items;

        /**
         * The varargs array is stored as given, so each array element is one note line for the
         * version.
         */
        public ChangeLogEntry(String version, String ... items) {
            this.version = version;
            this.items = items;
        }
    }

    public static String getBuildNumber() {
        // Maps null to "unset", so callers always receive a non-null string carrying the same
        // sentinel.
        return BUILD_NUMBER ==null?"unset": BUILD_NUMBER;
    }

    public static boolean isBuildNumberSet() {
        // True only when the build number is neither null nor the "unset" sentinel.
        return (BUILD_NUMBER != null && !"unset".equals(BUILD_NUMBER));
    }}
