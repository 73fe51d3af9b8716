/*
 * Takes the player from sign-in to a joined game, one full screen at a time. Each step calls an
 * abstract operation the game supplies, and that operation's success callback opens the next
 * screen, while failures show an error popup. showScreen destroys the screen held in the screen
 * field before showing a new one. Error, policy, pick-list, confirmation and spawn windows open on
 * top without replacing that screen. Screens that load lists are shown empty first and filled when
 * the data arrives. refresh then re-packs them only if they are still the current screen.
 */
package com.elvovel.gamecomponents.client.dialogs.login;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.Callable2Args;
import com.elvovel.gamecomponents.client.auth.AuthCredentials;
import com.elvovel.gamecomponents.client.auth.PlatformAuthOption;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.utils.RandomNameGenerator;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5EInputBox;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.vsdata.shared.SpawnOptionData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The screens from signing in to entering the game: sign-in (one button per platform sign-in option
 * plus e-mail and password), registration with terms and privacy policy, server select, character
 * select, create and respawn, and the realm (battle royale) join. One screen is shown at a time. The
 * game supplies the talking to its servers through the abstract methods.
 *
 * @param <L> the login (token) type
 * @param <S> the server type
 * @param <C> the character type
 */
public abstract class GCLoginManager<L extends LoginInfo, S extends ServerInfo, C extends CharacterInfo> {

    /** Provider name of e-mail and password sign-ins. */
    public static final String PROVIDER_PASSWORD = "password";
    /**
     * Spawn type names. chooseSpawnTarget matches an option's spawnType against the first three to
     * decide which list to load, and the realm join always sends the last.
     */
    public static final String SPAWN_FRIEND = "FRIEND";
    public static final String SPAWN_CHARACTER = "CHAR";
    public static final String SPAWN_ORGANISATION = "ORG";
    public static final String SPAWN_REALM = "REALM";
    /**
     * Style given to every screen, policy, pick and confirmation window built here; error popups
     * do not use it.
     */
    public static final String LOGIN_WINDOW_STYLE = "login-window";
    /**
     * Inclusive bounds on the trimmed character name, used by the create screen's check and by
     * offeredName.
     */
    public static final int NAME_MIN_LENGTH = 3;
    public static final int NAME_MAX_LENGTH = 20;
    /** Words of an offered name, as RandomNameGenerator counts them (the upper bound exclusive): one or two. */
    private static final int OFFERED_NAME_MIN_WORDS = 1, OFFERED_NAME_MAX_WORDS = 3;

    /**
     * Layer every widget and window here is created in; it is protected so subclasses can build in
     * it too.
     */
    protected final H5ELayer layer;
    /**
     * The one full screen currently shown. Only showScreen sets it and only closeScreen clears it.
     */
    private GCSimpleWindow screen;
    /**
     * The open spawn selection dialog, if any. openSpawnSelection replaces it and
     * closeAndCleanupCharacterCreateScreen closes it.
     */
    private GCSpawnSelectDialog spawnDialog;
    /**
     * Rebuilt on every openLoginScreen, so it reflects only the latest login screen.
     */
    private final List<Button> signInButtons = new ArrayList<>();

    public GCLoginManager(H5ELayer layer) {
        this.layer = layer;
    }

    /* ---------- what the game supplies ---------- */

    public abstract List<PlatformAuthOption> getPlatformAuthOptions();

    protected abstract L getSavedToken();

    /** Stores the token for the next start; null forgets it. */
    protected abstract void setSavedToken(L token);

    protected abstract void verify(L token, Callable1Args<L> successCallback, Callable1Args<LoginError> errorCallback);

    /**
     * Both the platform buttons and the e-mail form call this with onLoginSucceeded and
     * showLoginError as callbacks.
     */
    protected abstract void login(AuthCredentials credentials, Callable1Args<L> successCallback, Callable1Args<LoginError> errorCallback);

    protected abstract void register(String email, String password, String userName, Callable1Args<L> successCallback, Callable1Args<LoginError> errorCallback);

    protected abstract void loadPrivacyPolicy(Callable1Args<String> successCallback, Callable1Args<String> errorCallback);

    protected abstract void loadTermsOfService(Callable1Args<String> successCallback, Callable1Args<String> errorCallback);

    /**
     * The servers are listed on the select screen in the order of this list.
     */
    protected abstract void loadServers(L loginInfo, Callable1Args<List<S>> successCallback, Callable1Args<String> errorCallback);

    /** Finds a realm server; the flag tells whether one was found. */
    protected abstract void findRealmServer(L loginInfo, Callable2Args<S, Boolean> successCallback, Callable1Args<String> errorCallback);

    /**
     * Success opens that server's character list; failure leaves the server list showing under an
     * error popup.
     */
    protected abstract void pingServer(S serverInfo, Callable0Args successCallback, Callable1Args<String> errorCallback);

    protected abstract void loadGameCharacters(L loginInfo, S serverInfo, Callable1Args<List<C>> successCallback, Callable1Args<String> errorCallback);

    /** The names of the user's characters (on any server). */
    protected abstract void loadUserCharacters(L loginInfo, Callable1Args<List<String>> successCallback, Callable1Args<String> errorCallback);

    /** Friend name to (character name to character id) on the server. */
    protected abstract void loadUserFriends(L loginInfo, S serverInfo, Callable1Args<Map<String, Map<String, Long>>> successCallback, Callable1Args<String> errorCallback);

    /** Organisation id to name. */
    protected abstract void loadUserOrganisations(L loginInfo, S serverInfo, Callable1Args<Map<Long, String>> successCallback, Callable1Args<String> errorCallback);

    protected abstract void loadRespawnOptions(L loginInfo, S serverInfo, C characterInfo, Callable1Args<List<SpawnOptionData>> successCallback, Callable1Args<String> errorCallback);

    /**
     * After success the character select screen is rebuilt, which reloads the list.
     */
    protected abstract void deleteCharacter(L loginInfo, S serverInfo, C characterInfo, Callable0Args successCallback, Callable1Args<String> errorCallback);

    /**
     * spawnParams is null when the preselection fixes the spawn type, a one-key object for friend,
     * own-character and organisation starts, and otherwise the chosen option's own params.
     */
    protected abstract void joinWithNewCharacter(L loginInfo, S serverInfo, String characterName, String spawnType, JSONObject spawnParams, Callable0Args successCallback, Callable1Args<String> errorCallback);

    protected abstract void joinWithExistingCharacter(L loginInfo, S serverInfo, C characterInfo, Callable0Args successCallback, Callable1Args<String> errorCallback);

    /**
     * From openRealmCharacterSelectScreen the type is always SPAWN_REALM and the params are null.
     */
    protected abstract void joinWithRealmCharacter(L loginInfo, S serverInfo, String characterName, String spawnType, JSONObject spawnParams, Callable0Args successCallback, Callable1Args<String> errorCallback);

    /**
     * The respawn dialog calls this with the option the player chose; success closes the dialog.
     */
    public abstract void respawn(L loginInfo, S serverInfo, C characterInfo, String spawnType, JSONObject spawnParams, Callable0Args successCallback, Callable1Args<String> errorCallback);

    /** The spawn options offered for a new character. */
    protected abstract GCSpawnSelectDialog.GCSpawnSelectData getDefaultSpawnConfigs();

    protected abstract boolean showAdminControls();

    public abstract void startSingleplayer();

    /**
     * Used as the Back action of the respawn dialog.
     */
    public abstract void backToCharacterSelection();

    /** Called before joining the chosen server; the default joins at once. */
    public void onServerChosen(S serverInfo, Callable1Args<S> onDone) {
        // Whatever server is passed to onDone is the one onServerSelected then pings, so an
        // override can swap the server or delay the join.
        onDone.call(serverInfo);
    }

    /** Called before opening a selected server; the default continues at once. */
    public void checkServerCompatibility(L loginInfo, S serverInfo, Callable0Args continueLoginCallback) {
        continueLoginCallback.call();
    }

    /* ---------- sign in ---------- */

    /**
     * Shows the sign-in screen: a button for each platform sign-in option, whose credentials are
     * passed on to {@link #login}, and the e-mail / password form.
     */
    public void openLoginScreen() {
        GCSimpleWindow window = newScreen("login-screen", "Sign in");
        // The list is cleared before rebuilding so that buttons from an earlier login screen do
        // not stay in it.
        signInButtons.clear();
        for (PlatformAuthOption option : getPlatformAuthOptions()) {
            // Platform credentials go through the same login call as the e-mail form, so success
            // saves the token and opens the servers either way.
            option.setAuthCallback(credentials -> login(credentials, this::onLoginSucceeded, this::showLoginError));
            option.setOnErrorCallback(this::showError);
            Button button = option.newSignInButton(layer);
            // An option that returns no button is skipped, but its callbacks have already been
            // set.
            if (button == null) continue;
            signInButtons.add(button);
            // colspan(2) spans both the caption column and the input column that inputRow builds
            // below.
            window.add(button).colspan(2).growX().pad(4);
            window.row();
        }
        final H5EInputBox email = inputRow(window, "E-mail");
        final H5EInputBox password = inputRow(window, "Password");
        password.setPasswordMode(true);
        password.setPasswordCharacter('*');
        Table buttons = new Table();
        buttons.add(button("Login", () -> {
            java.util.Map<String, String> params = new java.util.LinkedHashMap<>();
            // The e-mail is trimmed, but the password is sent exactly as typed.
            params.put("email", email.getText().trim());
            params.put("password", password.getText());
            login(new AuthCredentials(PROVIDER_PASSWORD, params), this::onLoginSucceeded, this::showLoginError);
        })).pad(4);
        // Register does not open the form directly; it first walks through the terms and the
        // privacy policy.
        buttons.add(button("Register", this::openRegisterWindowWithPolicies)).pad(4);
        buttons.add(button("Singleplayer", this::startSingleplayer)).pad(4);
        window.add(buttons).colspan(2).center();
        showScreen(window);
    }

    /** The sign-in buttons the last login screen shows. */
    public List<Button> getSignInButtons() {
        return Collections.unmodifiableList(signInButtons);
    }

    private void onLoginSucceeded(L loginInfo) {
        // The token is saved before moving on. Every successful sign-in and registration passes
        // through here.
        setSavedToken(loginInfo);
        onSuccessfulLogin(loginInfo);
    }

    /** Called once signed in; the default shows the servers. */
    public void onSuccessfulLogin(L loginInfo) {
        // Overriding this changes where sign-in leads; the token has already been saved by the
        // time it is called.
        openServerSelectScreen(loginInfo);
    }

    private void showLoginError(LoginError error) {
        // LoginError's constructors replace a null message with DEFAULT_MESSAGE, so the popup
        // always has text.
        showError(error.getMessage());
    }

    /* ---------- registration ---------- */

    /** Terms of service, then the privacy policy, then the registration form. */
    public void openRegisterWindowWithPolicies() {
        // Rejecting either document returns to sign-in. Accepting the terms loads the policy, and
        // accepting the policy opens the form. A load failure stops the chain with an error popup.
        openTermsOfServiceWindow(this::openLoginScreen, () -> openPrivacyPolicyWindow(this::openLoginScreen, this::openRegisterWindow));
    }

    public void openRegisterWindow() {
        // A successful registration is handled like a sign-in: the token is saved and the servers
        // are shown.
        GCSimpleWindow window = newScreen("register-screen", "Register");
        final H5EInputBox email = inputRow(window, "E-mail");
        final H5EInputBox userName = inputRow(window, "User name");
        final H5EInputBox password = inputRow(window, "Password");
        password.setPasswordMode(true);
        password.setPasswordCharacter('*');
        Table buttons = new Table();
        // The e-mail and user name are trimmed; the password is not.
        buttons.add(button("Register", () -> register(email.getText().trim(), password.getText(), userName.getText().trim(),
                this::onLoginSucceeded, this::showLoginError))).pad(4);
        buttons.add(button("Back", this::openLoginScreen)).pad(4);
        window.add(buttons).colspan(2).center();
        showScreen(window);
    }

    /**
     * Shows the terms; with callbacks the player accepts or rejects them, without them the window only
     * closes.
     */
    public void openTermsOfServiceWindow(Callable0Args onRejected, Callable0Args onAccepted) {
        // The window opens only once the text has loaded; a load error shows a popup instead of
        // the window.
        loadTermsOfService(text -> showPolicy("Terms of Service", text, onRejected, onAccepted), this::showError);
    }

    public void openPrivacyPolicyWindow(Callable0Args onRejected, Callable0Args onAccepted) {
        loadPrivacyPolicy(text -> showPolicy("Privacy Policy", text, onRejected, onAccepted), this::showError);
    }

    private void showPolicy(String title, String text, Callable0Args onRejected, Callable0Args onAccepted) {
        // Opened directly rather than through showScreen, so the screen underneath stays open.
        GCSimpleWindow window = new GCSimpleWindow(layer, "policy-window", title, 600, 500, false, LOGIN_WINDOW_STYLE);
        H5EScrollablePane pane = window.add(new H5EScrollablePane(layer, "scrollpane-backing-4")).grow().colspan(2).getActor();
        H5ELabel label = new H5ELabel(text, layer);
        label.setWrap(true);
        pane.getContent().add(label).growX().top().left().pad(5);
        window.row();
        // With both callbacks null only a Close button is shown. If either is set, both Reject and
        // Accept appear, and a null side just closes the window.
        if (onAccepted == null && onRejected == null) {
            window.add(button("Close", window::close)).colspan(2).center();
        } else {
            window.add(button("Reject", () -> {
                // The policy window closes before the callback runs, so it is gone whatever the
                // callback opens next.
                window.close();
                if (onRejected != null) onRejected.call();
            })).left().pad(5);
            window.add(button("Accept", () -> {
                window.close();
                if (onAccepted != null) onAccepted.call();
            })).right().pad(5);
        }
        window.positionProportionally(0.5f, 0.5f);
        window.open();
    }

    /* ---------- servers ---------- */

    public void openServerSelectScreen(L loginInfo) {
        GCSimpleWindow window = newScreen("server-select", "Select Server");
        // The screen appears empty at once. If the load fails it stays empty under the error
        // popup.
        showScreen(window);
        loadServers(loginInfo, servers -> {
            for (S server : servers) {
                window.add(new H5ELabel(server.getName(), layer)).left().growX().pad(4);
                // For example, population 12 with a maximum of 50 shows "12 / 50"; with no maximum
                // it shows just "12".
                String population = server.getPopulation() + (server.getMaxPopulation() != null ? " / " + server.getMaxPopulation() : "");
                window.add(new H5ELabel(population, layer)).pad(4);
                H5ELabel status = new H5ELabel(server.getStatusLabel(), layer);
                if (server.getStatusColor() != null) status.setColor(server.getStatusColor());
                window.add(status).pad(4);
                // Join first passes the server through onServerChosen, then pings the resulting
                // server via onServerSelected.
                window.add(button("Join", () -> onServerChosen(server, chosen -> onServerSelected(loginInfo, chosen)))).pad(4);
                window.row();
            }
            Table buttons = new Table();
            // Battle royale does not use the listed servers; it asks findRealmServer for one.
            buttons.add(button("Battle Royale", () -> openRealmCharacterSelectScreen(loginInfo))).pad(4);
            buttons.add(button("Logout", () -> {
                // Clears the saved token before returning to sign-in.
                setSavedToken(null);
                openLoginScreen();
            })).pad(4);
            // colspan(4) matches the four cells of each server row: name, population, status and
            // Join.
            window.add(buttons).colspan(4).center();
            // Rows added after opening need a re-pack. If another screen replaced this one during
            // the load, refresh does nothing.
            refresh(window);
        }, this::showError);
    }

    /** Checks that the server answers, then shows its characters. */
    public void onServerSelected(L loginInfo, S serverInfo) {
        pingServer(serverInfo, () -> openCharacterSelectScreen(loginInfo, serverInfo), this::showError);
    }

    /* ---------- characters ---------- */

    public void openCharacterSelectScreen(L loginInfo, S serverInfo) {
        GCSimpleWindow window = newScreen("character-select", "Select Character - " + serverInfo.getName());
        // Shown empty and filled when the characters arrive, the same way as the server list.
        showScreen(window);
        loadGameCharacters(loginInfo, serverInfo, characters -> {
            for (C character : characters) {
                window.add(new H5ELabel(character.getName(), layer)).left().growX().pad(4);
                // Play closes this screen once the join succeeds; on failure the screen stays with
                // an error popup.
                window.add(button("Play", () -> joinWithExistingCharacter(loginInfo, serverInfo, character, window::close, this::showError))).pad(4);
                // Deleting asks for confirmation first, then rebuilds the whole screen to reload
                // the list.
                window.add(button("Delete", () -> confirm("Delete " + character.getName() + "?", () ->
                        deleteCharacter(loginInfo, serverInfo, character, () -> openCharacterSelectScreen(loginInfo, serverInfo), this::showError)))).pad(4);
                window.row();
            }
            Table buttons = new Table();
            // Whether the spawn dialog appears later depends on this preselection's spawnType.
            buttons.add(button("New Character", () -> openCharacterCreateScreen(loginInfo, serverInfo, new NewCharPreselectionInfo()))).pad(4);
            buttons.add(button("Back", () -> openServerSelectScreen(loginInfo))).pad(4);
            // colspan(3) matches the three cells of each character row: name, Play and Delete.
            window.add(buttons).colspan(3).center();
            refresh(window);
        }, this::showError);
    }

    /**
     * Asks for the name and, unless the preselection names it, where to start. Starting with a friend
     * passes {"charId": id}, with one's own character {"charName": name}, with an organisation
     * {"orgId": id} as spawn parameters.
     */
    public void openCharacterCreateScreen(L loginInfo, S serverInfo, NewCharPreselectionInfo preselectionInfo) {
        GCSimpleWindow window = newScreen("character-create", "Create Character");
        final H5EInputBox name = inputRow(window, "Name");
        // Prefilled with a random name that already passes the length check below.
        name.setText(offeredName());
        // Stays empty until a length check fails.
        final H5ELabel error = new H5ELabel("", layer);
        window.add(error).colspan(2);
        window.row();
        Table buttons = new Table();
        buttons.add(button("Continue", () -> {
            String characterName = name.getText().trim();
            // The trimmed length must be within the inclusive bounds: "Al" (2 letters) or a
            // 21-letter name is refused with the message, while "Ann" (3) up to 20 letters pass.
            if (characterName.length() < NAME_MIN_LENGTH || characterName.length() > NAME_MAX_LENGTH) {
                error.setText("The name must have " + NAME_MIN_LENGTH + " to " + NAME_MAX_LENGTH + " letters");
                return;
            }
            // Clears a message left by an earlier failed attempt.
            error.setText("");
            // Once the server accepts, join closes the create screen and any spawn dialog.
            Callable2Args<String, JSONObject> join = (spawnType, params) ->
                    joinWithNewCharacter(loginInfo, serverInfo, characterName, spawnType, params, this::closeAndCleanupCharacterCreateScreen, this::showError);
            // A preselected spawn type joins at once with null params and skips the spawn dialog.
            // A null preselection or type leads to the default spawn options.
            if (preselectionInfo != null && preselectionInfo.spawnType != null) {
                join.call(preselectionInfo.spawnType, null);
            } else {
                // The cancel action is null, so the dialog's Back only closes it and leaves the
                // name form open.
                openSpawnSelection("Choose your start", getDefaultSpawnConfigs(), option -> chooseSpawnTarget(loginInfo, serverInfo, option, join), null);
            }
        })).pad(4);
        buttons.add(button("Back", () -> openCharacterSelectScreen(loginInfo, serverInfo))).pad(4);
        window.add(buttons).colspan(2).center();
        showScreen(window);
    }

    /**
     * Friend, own-character and organisation starts need a target, so the matching list is loaded
     * and offered through pick. Any other type joins at once with the option's own params.
     */
    private void chooseSpawnTarget(L loginInfo, S serverInfo, SpawnOptionData option, Callable2Args<String, JSONObject> join) {
        if (SPAWN_FRIEND.equals(option.spawnType)) {
            loadUserFriends(loginInfo, serverInfo, friends -> {
                List<String> names = new ArrayList<>();
                List<Long> ids = new ArrayList<>();
                // Flattens friends into parallel name and id lists with one entry per character,
                // so the index pick returns finds the id. For example, friend F with characters X
                // and Y gives "F - X" at index 0 and "F - Y" at index 1.
                friends.forEach((friend, characters) -> characters.forEach((character, id) -> {
                    names.add(friend + " - " + character);
                    ids.add(id);
                }));
                pick("Join a friend", names, index -> join.call(option.spawnType, param("charId", ids.get(index))));
            }, this::showError);
        } else if (SPAWN_CHARACTER.equals(option.spawnType)) {
            // The chosen character's name itself becomes the param; this list is loaded without
            // the server.
            loadUserCharacters(loginInfo, characters ->
                    pick("Join one of your characters", characters, index -> join.call(option.spawnType, param("charName", characters.get(index)))), this::showError);
        } else if (SPAWN_ORGANISATION.equals(option.spawnType)) {
            loadUserOrganisations(loginInfo, serverInfo, organisations -> {
                // The keys are copied to a list so that names and ids share one index order.
                List<Long> ids = new ArrayList<>(organisations.keySet());
                List<String> names = new ArrayList<>();
                for (Long id : ids) names.add(organisations.get(id));
                pick("Join an organisation", names, index -> join.call(option.spawnType, param("orgId", ids.get(index))));
            }, this::showError);
        } else {
            join.call(option.spawnType, option.spawnParams);
        }
    }

    @SuppressWarnings("unchecked")
    private static JSONObject param(String key, Object value) {
        // Builds a one-key spawn parameter object, for example {"orgId": 7}.
        JSONObject json = new JSONObject();
        json.put(key, value);
        return json;
    }

    /** Closes the character creation and its spawn selection, e.g. once the game is joined. */
    protected void closeAndCleanupCharacterCreateScreen() {
        // The spawn dialog is a separate window, so it is closed here as well; clearing the field
        // means no stale dialog is closed later.
        if (spawnDialog != null) {
            spawnDialog.close();
            spawnDialog = null;
        }
        closeScreen();
    }

    public void openCharacterRespawnScreen(L loginInfo, S serverInfo, C characterInfo) {
        // The current screen is closed before loading, so nothing but a possible error popup shows
        // until the options arrive.
        closeScreen();
        loadRespawnOptions(loginInfo, serverInfo, characterInfo, options -> {
            GCSpawnSelectDialog.GCSpawnSelectData data = new GCSpawnSelectDialog.GCSpawnSelectData();
            // Options keep the order in which they were loaded.
            for (SpawnOptionData option : options) data.add(option);
            openSpawnSelection("Respawn " + characterInfo.getName(), data, option ->
                    respawn(loginInfo, serverInfo, characterInfo, option.spawnType, option.spawnParams, this::closeAndCleanupCharacterCreateScreen, this::showError), this::backToCharacterSelection);
        }, this::showError);
    }

    /** Finds a realm server and asks for the name of the character to enter it with. */
    public void openRealmCharacterSelectScreen(L loginInfo) {
        findRealmServer(loginInfo, (server, found) -> {
            // A null server or a flag other than TRUE both count as none found; the server screen
            // stays as it is.
            if (server == null || !Boolean.TRUE.equals(found)) {
                showError("No battle royale server is available right now");
                return;
            }
            GCSimpleWindow window = newScreen("realm-join", "Battle Royale");
            final H5EInputBox name = inputRow(window, "Name");
            name.setText(offeredName());
            Table buttons = new Table();
            // Sends the trimmed name with SPAWN_REALM and no params; success closes this screen.
            buttons.add(button("Join", () -> joinWithRealmCharacter(loginInfo, server, name.getText().trim(), SPAWN_REALM, null,
                    this::closeAndCleanupCharacterCreateScreen, this::showError))).pad(4);
            buttons.add(button("Back", () -> openServerSelectScreen(loginInfo))).pad(4);
            window.add(buttons).colspan(2).center();
            showScreen(window);
        }, this::showError);
    }

    /* ---------- helpers ---------- */

    /** A random name of one or two words that the create screen's length check accepts. */
    private static String offeredName() {
        String name;
        do {
            // Draws again until the length fits, so a two-word draw of 22 letters is thrown away.
            // The loop ends only when a draw fits the bounds.
            name = RandomNameGenerator.generateRandomName(OFFERED_NAME_MIN_WORDS, OFFERED_NAME_MAX_WORDS);
        } while (name.length() < NAME_MIN_LENGTH || name.length() > NAME_MAX_LENGTH);
        return name;
    }

    private void openSpawnSelection(String title, GCSpawnSelectDialog.GCSpawnSelectData data, Callable1Args<SpawnOptionData> onSelected, Callable0Args onCancel) {
        // Closes an earlier dialog so at most one is open; the field is replaced right after.
        if (spawnDialog != null) spawnDialog.close();
        spawnDialog = new GCSpawnSelectDialog(layer, title, data, onSelected, onCancel);
        spawnDialog.positionProportionally(0.5f, 0.5f);
        spawnDialog.open();
    }

    private void pick(String title, List<String> entries, Callable1Args<Integer> onPicked) {
        GCSimpleWindow window = new GCSimpleWindow(layer, "spawn-target", title, 300, 0, true, LOGIN_WINDOW_STYLE);
        // With an empty list only this note and Cancel appear, so nothing can be picked.
        if (entries.isEmpty()) {
            window.add(new H5ELabel("Nothing to choose from", layer)).pad(4);
            window.row();
        }
        for (int i = 0; i < entries.size(); i++) {
            // Each button closes the popup and reports its row index, which the callers use to
            // look up their parallel lists.
            final int index = i;
            window.add(button(entries.get(i), () -> {
                window.close();
                onPicked.call(index);
            })).growX().pad(2);
            window.row();
        }
        // Cancel only closes the popup; no callback runs.
        window.add(button("Cancel", window::close)).pad(4);
        window.positionProportionally(0.5f, 0.5f);
        window.open();
    }

    private void confirm(String question, Callable0Args onYes) {
        GCSimpleWindow window = new GCSimpleWindow(layer, "login-confirm", "Confirm", 300, 0, true, LOGIN_WINDOW_STYLE);
        window.addH2(question).colspan(2);
        window.row();
        window.add(button("Yes", () -> {
            window.close();
            // Yes closes the popup before running the action; No only closes it.
            onYes.call();
        })).pad(4);
        window.add(button("No", window::close)).pad(4);
        window.positionProportionally(0.5f, 0.5f);
        window.open();
    }

    /** Shows an error in a popup over the current screen. */
    protected void showError(String message) {
        // A popup over the current screen, which it does not replace.
        GCGenericErrorWindow window = new GCGenericErrorWindow(layer);
        // A null message is shown as "Unknown error".
        H5ELabel label = window.addLabel(message == null ? "Unknown error" : message).growX().getActor();
        label.setWrap(true);
        label.setAlignment(Align.center);
        window.row();
        window.add(button("OK", window::close)).pad(5);
        window.open();
    }

    private H5EInputBox inputRow(GCSimpleWindow window, String caption) {
        window.add(new H5ELabel(caption, layer)).left().pad(4);
        // A fixed 250-wide input in the second column. Rows below use colspan(2) to span both the
        // caption and input columns.
        H5EInputBox box = window.add(new H5EInputBox(layer)).width(250).pad(4).getActor();
        window.row();
        return box;
    }

    private H5EButton button(String text, Callable0Args action) {
        return ButtonBuilder.inLayer(layer).withDefaultStyle().withText(text).withButtonListener(action).build();
    }

    private GCSimpleWindow newScreen(String id, String title) {
        GCSimpleWindow window = new GCSimpleWindow(layer, id, title, 450, 0, true, LOGIN_WINDOW_STYLE);
        // The player cannot close or move screens; they change only through the flow's own
        // buttons.
        window.setCloseButtonEnabled(false);
        window.setCloseable(false);
        window.setMovable(false);
        return window;
    }

    private void showScreen(GCSimpleWindow window) {
        // Destroys the previous screen first, keeping only one screen open.
        closeScreen();
        screen = window;
        window.positionProportionally(0.5f, 0.5f);
        window.open();
    }

    private void refresh(GCSimpleWindow window) {
        // Skips windows that have since been replaced by showScreen or that are closed.
        if (window == screen && window.isOpen()) {
            window.pack();
            window.positionProportionally(0.5f, 0.5f);
        }
    }

    /** Closes the screen shown, if any. */
    protected void closeScreen() {
        if (screen != null) {
            screen.destroy();
            // Cleared so that later refresh calls ignore the destroyed window.
            screen = null;
        }
    }
}
