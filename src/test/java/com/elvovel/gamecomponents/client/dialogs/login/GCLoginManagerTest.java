/*
 * Drives the login manager with two fake sign-in options. Opening the login screen should give one
 * button per option, in order. Clicking the second button sends its credentials to login, the
 * resulting token is saved, and servers are then loaded for that same token. Every backend method
 * in the subclass answers at once, so the whole chain finishes inside the click.
 */
package com.elvovel.gamecomponents.client.dialogs.login;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.Callable2Args;
import com.elvovel.gamecomponents.client.GCTestSupport;
import com.elvovel.gamecomponents.client.auth.AuthCredentials;
import com.elvovel.gamecomponents.client.auth.PlatformAuthOption;
import com.elvovel.gamecomponents.client.common.UINavigation;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.vsdata.shared.SpawnOptionData;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class GCLoginManagerTest {

    @Test
    public void showsOneSignInButtonPerOptionAndPassesTheCredentialsOn() {
        H5ELayer layer = GCTestSupport.uiLayer();
        FakeOption google = new FakeOption("google");
        FakeOption steam = new FakeOption("steam");
        TestLoginManager manager = new TestLoginManager(layer, Arrays.asList(google, steam));

        manager.openLoginScreen();
        // One button per option, and the manager has to keep the exact button each option created,
        // in option order: steam second.
        assertEquals(2, manager.getSignInButtons().size());
        assertSame(steam.button, manager.getSignInButtons().get(1));

        // Fires a click on steam's button. Its listener hands steam's credentials to the callback
        // the manager registered.
        UINavigation.click(steam.button);

        // Only steam's credentials reach login; the google option is never used.
        assertEquals(Collections.singletonList(steam.credentials), manager.loginCalls);
        // The test login builds the token as "token-" plus the provider, here "token-steam".
        assertEquals("token-steam", manager.saved.token);
        // The object passed to loadServers must be the very token that was saved.
        assertSame(manager.saved, manager.serversLoadedFor);
    }

    /** A sign-in option whose button signs in at once. */
    static class FakeOption implements PlatformAuthOption {
        /**
         * Each fake carries its provider and an id of provider plus "-id", for example "steam"
         * gives "steam-id".
         */
        final AuthCredentials credentials;
        /**
         * Null until the manager calls setAuthCallback, so a click before that would throw
         * NullPointerException.
         */
        Callable1Args<AuthCredentials> authCallback;
        /**
         * Holds the last button created, so the test can compare it with the manager's list and
         * click it.
         */
        Button button;

        FakeOption(String provider) {
            credentials = new AuthCredentials(provider, Collections.singletonMap("id", provider + "-id"));
        }

        @Override
        public Button newSignInButton(H5ELayer layer) {
            // Uses the skin that uiLayer set on the engine.
            button = new Button(layer.getEngine().getSkin());
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Signs in at once with the fixed credentials; there is no real provider round
                    // trip.
                    authCallback.call(credentials);
                }
            });
            return button;
        }

        @Override
        public void setAuthCallback(Callable1Args<AuthCredentials> authCallback) {
            this.authCallback = authCallback;
        }

        @Override
        public void setOnErrorCallback(Callable1Args<String> onErrorCallback) {
        }

        /**
         * Never calls its callback, so no silent sign-in takes place.
         */
        @Override
        public void silentLogin(Callable1Args<AuthCredentials> callback) {
        }

        @Override
        public void signOut(Callable0Args callback) {
        }

        @Override
        public void shutdown() {
        }
    }

    /**
     * Login info made of a single token string.
     */
    static class Token implements LoginInfo {
        final String token;

        Token(String token) {
            this.token = token;
        }
    }

    /**
     * A fixed server entry: population 0 of a maximum of 10, status "up" shown in green.
     */
    static class Server implements ServerInfo {
        public String getName() { return "server"; }
        public int getPopulation() { return 0; }
        public Integer getMaxPopulation() { return 10; }
        public String getStatusLabel() { return "up"; }
        public Color getStatusColor() { return Color.GREEN; }
    }

    /**
     * A fixed character with id 1 and the name "char".
     */
    static class Character implements CharacterInfo {
        public Long getId() { return 1L; }
        public String getName() { return "char"; }
    }

    /** Signs every credential in with a token named after its provider. */
    static class TestLoginManager extends GCLoginManager<Token, Server, Character> {
        /**
         * Returned as given, so the order of the buttons follows this list.
         */
        final List<PlatformAuthOption> options;
        /**
         * Records each credentials object passed to login, in call order.
         */
        final List<AuthCredentials> loginCalls = new ArrayList<>();
        /**
         * Starts null, so opening the screen finds no stored token. setSavedToken fills it after a
         * login.
         */
        Token saved;
        /**
         * Records the token servers were last loaded for, so the test can check it is the saved
         * one.
         */
        Token serversLoadedFor;

        TestLoginManager(H5ELayer layer, List<PlatformAuthOption> options) {
            super(layer);
            this.options = options;
        }

        @Override public List<PlatformAuthOption> getPlatformAuthOptions() { return options; }
        @Override protected Token getSavedToken() { return saved; }
        @Override protected void setSavedToken(Token token) { saved = token; }
        /**
         * Accepts any token at once.
         */
        @Override protected void verify(Token token, Callable1Args<Token> ok, Callable1Args<LoginError> err) { ok.call(token); }

        @Override
        protected void login(AuthCredentials credentials, Callable1Args<Token> ok, Callable1Args<LoginError> err) {
            // The call is recorded before success is reported, so loginCalls is already filled
            // when the manager goes on to save the token.
            loginCalls.add(credentials);
            ok.call(new Token("token-" + credentials.getProvider()));
        }

        @Override
        protected void loadServers(Token loginInfo, Callable1Args<List<Server>> ok, Callable1Args<String> err) {
            // Records which token was used and answers with a single server.
            serversLoadedFor = loginInfo;
            ok.call(Collections.singletonList(new Server()));
        }

        /**
         * Registration always fails with a LoginError.
         */
        @Override protected void register(String email, String password, String userName, Callable1Args<Token> ok, Callable1Args<LoginError> err) { err.call(new LoginError()); }
        @Override protected void loadPrivacyPolicy(Callable1Args<String> ok, Callable1Args<String> err) { ok.call("privacy"); }
        @Override protected void loadTermsOfService(Callable1Args<String> ok, Callable1Args<String> err) { ok.call("terms"); }
        /**
         * Answers with no realm server and false.
         */
        @Override protected void findRealmServer(Token loginInfo, Callable2Args<Server, Boolean> ok, Callable1Args<String> err) { ok.call(null, false); }
        /**
         * The remaining backend methods succeed at once: a ping passes, loads give empty lists or
         * maps, and the character and join actions simply succeed.
         */
        @Override protected void pingServer(Server serverInfo, Callable0Args ok, Callable1Args<String> err) { ok.call(); }
        @Override protected void loadGameCharacters(Token l, Server s, Callable1Args<List<Character>> ok, Callable1Args<String> err) { ok.call(Collections.emptyList()); }
        @Override protected void loadUserCharacters(Token l, Callable1Args<List<String>> ok, Callable1Args<String> err) { ok.call(Collections.emptyList()); }
        @Override protected void loadUserFriends(Token l, Server s, Callable1Args<Map<String, Map<String, Long>>> ok, Callable1Args<String> err) { ok.call(Collections.emptyMap()); }
        @Override protected void loadUserOrganisations(Token l, Server s, Callable1Args<Map<Long, String>> ok, Callable1Args<String> err) { ok.call(Collections.emptyMap()); }
        @Override protected void loadRespawnOptions(Token l, Server s, Character c, Callable1Args<List<SpawnOptionData>> ok, Callable1Args<String> err) { ok.call(Collections.emptyList()); }
        @Override protected void deleteCharacter(Token l, Server s, Character c, Callable0Args ok, Callable1Args<String> err) { ok.call(); }
        @Override protected void joinWithNewCharacter(Token l, Server s, String name, String type, JSONObject params, Callable0Args ok, Callable1Args<String> err) { ok.call(); }
        @Override protected void joinWithExistingCharacter(Token l, Server s, Character c, Callable0Args ok, Callable1Args<String> err) { ok.call(); }
        @Override protected void joinWithRealmCharacter(Token l, Server s, String name, String type, JSONObject params, Callable0Args ok, Callable1Args<String> err) { ok.call(); }
        @Override public void respawn(Token l, Server s, Character c, String type, JSONObject params, Callable0Args ok, Callable1Args<String> err) { ok.call(); }
        @Override protected GCSpawnSelectDialog.GCSpawnSelectData getDefaultSpawnConfigs() { return new GCSpawnSelectDialog.GCSpawnSelectData(); }
        /**
         * Admin controls are hidden; starting singleplayer and going back to character selection
         * do nothing.
         */
        @Override protected boolean showAdminControls() { return false; }
        @Override public void startSingleplayer() { }
        @Override public void backToCharacterSelection() { }
    }
}
