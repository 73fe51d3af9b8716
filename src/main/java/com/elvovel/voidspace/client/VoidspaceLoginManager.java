/*
 * Runs the client's login, server-list and character-join flow by filling in the network and UI
 * hooks of GCLoginManager. The auth calls verify, login and impersonate go through doAccountAuth,
 * register has its own JSON listener, and all of them report back through success and error
 * callbacks. Game-server calls (ping, delete, join) go straight to the chosen server's URL. A
 * persistent table of login-screen buttons is shown or hidden as each screen opens, and the social
 * and store buttons are enabled only on screens reached after login. Credentials queued for
 * account linking wait for the next successful login and are then linked one by one before the
 * server list opens.
 */
package com.elvovel.voidspace.client;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.Callable2Args;
import com.elvovel.common.shared.util.Log;
import com.elvovel.common.shared.util.ResourcesConfig;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.database.framework.shared.AccessResult;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.database.framework.shared.store.StoreRequestSource;
import com.elvovel.gamecomponents.client.auth.AuthCredentials;
import com.elvovel.gamecomponents.client.auth.PlatformAuthOption;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.common.StyleFactory;
import com.elvovel.gamecomponents.client.dialogs.GCDemoCompleteDialog;
import com.elvovel.gamecomponents.client.dialogs.login.GCGenericErrorWindow;
import com.elvovel.gamecomponents.client.dialogs.login.GCLoginManager;
import com.elvovel.gamecomponents.client.dialogs.login.GCSpawnSelectDialog;
import com.elvovel.gamecomponents.client.dialogs.login.LoginError;
import com.elvovel.gamecomponents.client.dialogs.login.LoginInfo;
import com.elvovel.gamecomponents.client.dialogs.login.NewCharPreselectionInfo;
import com.elvovel.gamecomponents.client.dialogs.login.ServerInfo;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5EInputBox;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.voidspace.client.controls.LoginGamepadControls;
import com.elvovel.voidspace.client.store.StoreDialog;
import com.elvovel.voidspace.client.versioning.VoidspaceClientDownloader;
import com.elvovel.voidspace.shared.services.FriendService;
import com.elvovel.vsdata.shared.OrgListData;
import com.elvovel.vsdata.shared.OrgListQuery;
import com.elvovel.vsdata.shared.OrgQueryMembershipType;
import com.elvovel.vsdata.shared.SpawnOptionData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Binds GCLoginManager to VoidspaceLoginInfo, VoidspaceServerInfo and VoidspaceCharacterInfo, so
 * every callback in the flow carries these concrete types.
 */
@SuppressWarnings("WeakerAccess")
public class VoidspaceLoginManager extends GCLoginManager<VoidspaceLoginManager.VoidspaceLoginInfo, VoidspaceLoginManager.VoidspaceServerInfo, VoidspaceCharacterInfo> {

    /**
     * Preferences store named "auth"; it holds the saved tokens read by getSavedToken and written
     * by setSavedToken.
     */
    private final Preferences loginStorage = Gdx.app.getPreferences("auth");
    /**
     * Created lazily by openStoreDialog or getStoreDialog, and reset to null when the store closes
     * or the user falls back to the login screen, so the next open builds a fresh dialog.
     */
    private StoreDialog storeDialog;
    /**
     * Built on the first open and reused after that; impersonateResultLabel belongs to this dialog
     * and stays null until it is built.
     */
    private GCWindow adminControlDialog;
    private FriendService friendService;
    private H5ELabel impersonateResultLabel;
    /**
     * Credentials waiting to be linked to whichever account logs in next; addAccountsToLink fills
     * it and linkAccounts empties it.
     */
    private final List<AuthCredentials> accountsToLink = new ArrayList<>();
    private final VoidspaceApplicationManager<?> applicationManager;
    private final VoidspaceClientDownloader clientDownloader;
    private final GameHttpClient httpClient;
    /**
     * Three-column table that fills the layer and holds every login-screen button, so hiding it
     * hides them all at once while a dialog or a full-screen step is open.
     */
    private final Table loginScreenButtonsTable;
    private final H5EButton socialDialogBtn;
    private final H5EButton storeBtn;
    private final H5EIcon creditsBanner;
    private final LoginGamepadControls controls;

    /**
     * Builds the persistent login-screen chrome: labels, the button table, an animated credits
     * banner and gamepad controls. The client configuration is loaded first because the
     * window-size restore near the end reads from it.
     */
    public VoidspaceLoginManager(VoidspaceApplicationManager<?> applicationManager, H5ELayer layer) {
        super(layer);
        ClientConfiguration.getInstance().loadConfiguration();

        this.applicationManager = applicationManager;
        this.clientDownloader = new VoidspaceClientDownloader(applicationManager, layer);
        this.httpClient = applicationManager.getHttpClient();

        this.loginScreenButtonsTable = new Table();
        this.loginScreenButtonsTable.setFillParent(true);
        layer.addActor(this.loginScreenButtonsTable);

        Skin skin = layer.getEngine().getSkin();
        TextField.TextFieldStyle inputStyle = new TextField.TextFieldStyle();
        inputStyle.background = null;
        inputStyle.font = StyleFactory.INSTANCE.fontElectrolizeSmallNoMarkup;
        inputStyle.fontColor = Color.WHITE;
        inputStyle.cursor = skin.get(TextField.TextFieldStyle.class).cursor;
        Label.LabelStyle labelStyle = new Label.LabelStyle(inputStyle.font, Color.WHITE);

        H5ELabel copyright = new H5ELabel("Copyright 2013-" + (new Date().getYear() + 1900) + " Example Studio. All Rights Reserved", layer);
        copyright.setStyle(labelStyle);
        H5ELabel version = new H5ELabel("Client Version: " + ClientVersion.getVersionWithBuildNumber(), layer);
        version.setStyle(labelStyle);
        version.pack();

        // Buttons
        socialDialogBtn = new H5EButton("Social", layer);
        socialDialogBtn.addButtonListener(this::openSocialDialog);
        storeBtn = new H5EButton("Store", layer);
        // The store button starts disabled; onLoggedIn enables it through initiateCreditStore and
        // onNotLoggedIn disables it again.
        storeBtn.setDisabled(true);
        H5EButton cinematicsBtn = new H5EButton("Cinematics", layer);
        H5EButton fullscreenBtn = new H5EButton("Fullscreen", layer);
        H5EButton creditsBtn = new H5EButton("Credits", layer);
        H5EButton termsOfUseBtn = new H5EButton("Terms & Policies", layer);
        H5EButton exitBtn = new H5EButton("Exit", layer);

        storeBtn.addButtonListener(this::openStoreDialog);
        cinematicsBtn.addButtonListener(() -> applicationManager.playIntro(true));

        // Cinematics needs a platform video player; without one the button stays visible but
        // cannot be pressed.
        if (!applicationManager.getAppConfig().platformVideoPlayer.isSupported()) {
            cinematicsBtn.setDisabled(true);
        }
        // true while the credits banner fades in, false while it fades out
        final Boolean[] fadeCredits = new Boolean[]{false};
        // The banner image is scaled to fill the layer height and starts at the layer's size.
        // fadeCredits is a one-element array because the act override, the click listener and the
        // credits-button lambda all change it, and captured locals must stay effectively final.
        creditsBanner = new H5EIcon(layer, ResourcesConfig.getImageUrl("main/other/credits-graphic1.png"), Scaling.fillY, 1, (int) layer.getWidth(), (int) layer.getHeight()) {
            // act runs every frame; it moves alpha toward the current fade target before handing
            // over to the normal actor update.
            @Override
            public void act(float delta) {

                if (isVisible()) {
                    if (fadeCredits[0]) {
                        if (getColor().a <= 1.0f) {
                            // Fade-in raises alpha by 2 per second. At delta 1/60 each frame adds
                            // about 0.033, so full opacity takes about half a second.
                            getColor().a += 2.0f * delta;
                        }

                    } else {
                        // Fade-out lowers alpha by 3 per second. Starting from 1.0 at delta 1/60
                        // it takes about 20 frames, a third of a second; alpha is then clamped to
                        // 0 and the banner is hidden so it stops taking clicks.
                        getColor().a -= 3.0f * delta;
                        if (getColor().a < 0.0f) {
                            getColor().a = 0.0f;
                            setVisible(false);
                        }
                    }
                }

                super.act(delta);
            }
        };
        // Alpha starts at 0 so the first fade-in begins fully transparent.
        creditsBanner.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        creditsBanner.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicking the banner only clears the flag; act then fades the banner out and
                // hides it.
                fadeCredits[0] = false;
                super.clicked(event, x, y);
            }
        });
        creditsBanner.setVisible(false);
        loginScreenButtonsTable.addActor(creditsBanner);

        creditsBtn.addButtonListener(() -> {
            // When the banner is hidden or fading out, Credits re-centres it, brings it above the
            // other table actors and starts a fade-in. When it is fading in, the same press starts
            // the fade-out instead.
            if (!fadeCredits[0]) {
                creditsBanner.setVisible(true);
                creditsBanner.toFront();
                creditsBanner.setPosition(layer.getWidth() / 2f, layer.getHeight() / 2f, Align.center);
                fadeCredits[0] = true;
            } else {
                fadeCredits[0] = false;
            }
        });
        // Terms and privacy are chained: the privacy policy window opens only from the terms
        // window's accept callback, and neither window gets a reject callback.
        termsOfUseBtn.addButtonListener(() ->
                openTermsOfServiceWindow(null, () ->
                        openPrivacyPolicyWindow(null, null)));
        fullscreenBtn.addButtonListener(() -> layer.getEngine().toggleFullscreen());
        exitBtn.addButtonListener(() -> Gdx.app.exit());

        // First row holds two empty cells and then the version label at top-right, which sets up
        // the three columns every later row follows.
        loginScreenButtonsTable.add();

        loginScreenButtonsTable.add();
        loginScreenButtonsTable.add(version).align(Align.topRight);
        loginScreenButtonsTable.row();

        // Two filler rows whose middle cells grow in both directions, pushing the button rows down
        // to the bottom of the screen.
        loginScreenButtonsTable.add();
        loginScreenButtonsTable.add().growX().growY();
        loginScreenButtonsTable.add();
        loginScreenButtonsTable.row();

        loginScreenButtonsTable.add();
        loginScreenButtonsTable.add().growX().growY();
        // The admin button sits at the right end of the second filler row only when the app config
        // enables admin controls; otherwise an empty cell keeps the row at three columns.
        if (showAdminControls()) {
            H5EButton adminControlsBtn = new H5EButton("Admin Controls", layer);
            adminControlsBtn.addButtonListener(this::openAdminControlDialog);
            loginScreenButtonsTable.add(adminControlsBtn).align(Align.bottomRight).width(termsOfUseBtn.getPrefWidth());
        } else {
            loginScreenButtonsTable.add();
        }
        loginScreenButtonsTable.row();

        // The bottom rows put buttons in the left and right columns, sized to the Terms & Policies
        // button's preferred width so the columns line up.
        loginScreenButtonsTable.add(socialDialogBtn).align(Align.bottomLeft).width(termsOfUseBtn.getPrefWidth());
        loginScreenButtonsTable.add();
        loginScreenButtonsTable.add(creditsBtn).align(Align.bottomRight).width(termsOfUseBtn.getPrefWidth());
        loginScreenButtonsTable.row();

        loginScreenButtonsTable.add(storeBtn).align(Align.bottomLeft).width(termsOfUseBtn.getPrefWidth());
        loginScreenButtonsTable.add();
        loginScreenButtonsTable.add(termsOfUseBtn).align(Align.bottomRight);
        loginScreenButtonsTable.row();

        loginScreenButtonsTable.add(cinematicsBtn).align(Align.bottomLeft).width(termsOfUseBtn.getPrefWidth());
        // Exit is offered only on desktop, headless desktop, Android and iOS; any other app type
        // gets an empty middle cell.
        switch (Gdx.app.getType()) {
            case Desktop:
            case HeadlessDesktop:
            case Android:
            case iOS:
                loginScreenButtonsTable.add(exitBtn).align(Align.bottom).width(termsOfUseBtn.getPrefWidth());
                break;
            default:
                loginScreenButtonsTable.add();
        }

        loginScreenButtonsTable.add(fullscreenBtn).align(Align.bottomRight).width(termsOfUseBtn.getPrefWidth());
        loginScreenButtonsTable.row();

        copyright.pack();
        loginScreenButtonsTable.add(copyright).colspan(3).align(Align.center);

        // If client window size is configured then set it
        if (!layer.getEngine().getFullscreen()) {
            // The saved size is applied only when not in fullscreen and only when both width and
            // height were stored; if either is missing the current size is kept.
            Integer windowHeight = ClientConfiguration.getInstance().getGameClientWindowHeight();
            Integer windowWidth = ClientConfiguration.getInstance().getGameClientWindowWidth();
            if (windowHeight != null && windowWidth != null) {
                Gdx.graphics.setWindowedMode(windowWidth, windowHeight);
            }
        }

        // Every resize writes the current window size back into the client configuration, which is
        // where the restore above reads it on the next start.
        layer.getEngine().onResize.registerHandler(() -> ClientConfiguration.getInstance().setGameClientWindowSettingsToCurrent());
        controls = new LoginGamepadControls(layer);
    }

    /**
     * Hides the login buttons while the store is open. The close handler restores them and clears
     * the field, so a later open builds a new dialog.
     */
    private void openStoreDialog() {
        if (storeDialog == null) {
            storeDialog = new StoreDialog(layer, applicationManager, null, StoreRequestSource.CLIENT_LOGIN_SCREEN);
            storeDialog.onClose.registerHandler(() -> {
                showLoginScreenButtons();
                storeDialog = null;
            });
        }
        storeDialog.open();
        hideLoginScreenButtons();
    }

    public void showLoginScreenButtons() {
        loginScreenButtonsTable.setVisible(true);
    }

    public void hideLoginScreenButtons() {
        loginScreenButtonsTable.setVisible(false);
    }

    /**
     * FriendService is created on first use and then kept; the close handler brings the login
     * buttons back when the social dialog closes.
     */
    private void openSocialDialog() {
        if (friendService == null) friendService = new FriendService(applicationManager);
        friendService.openSocialDialog(layer);
        friendService.registerSocialDialogCloseHandler(this::showLoginScreenButtons);
        hideLoginScreenButtons();
    }

    /**
     * Queues credentials for linking; nothing is sent until onSuccessfulLogin runs linkAccounts.
     */
    public void addAccountsToLink(AuthCredentials credentials) {
        accountsToLink.add(credentials);
    }

    /**
     * Asks the user to log in or register when credentials are queued, and does nothing when the
     * queue is empty. The popup closes on OK and leaves the queue unchanged.
     */
    public void showLinkableAccountsPopup() {
        if (accountsToLink.isEmpty()) return;
        GCSimpleWindow popup = new GCSimpleWindow(layer, "linkable-note-popup", "Please login or register");
        popup.addH1("No account detected");
        popup.row();
        popup.addH2("Please login / register to link your account");
        popup.row();
        H5EButton actor = popup.addMediumButton("OK").center().getActor();
        actor.addButtonListener(popup::close);
        popup.pack();
        popup.positionProportionally(0.5f, 0.5f);
        popup.open(false);
    }

    /**
     * On the first call, builds the admin dialog: a label, an input box for a character name, an
     * Impersonate button and a result label. Later calls only clear the result label and reopen
     * the dialog.
     */
    private void openAdminControlDialog() {
        if (adminControlDialog == null) {
            adminControlDialog = new GCWindow(layer, 450, 400, "login-window");
            adminControlDialog.setId("admin-controls");
            adminControlDialog.setTitle("Admin Controls");
            adminControlDialog.positionProportionally(0.5f, 0.5f);
            adminControlDialog.setPackOnOpen(false);
            adminControlDialog.defaults().left();
            adminControlDialog.padTop(40);
            adminControlDialog.getTitleTable().padRight(20);

            adminControlDialog.row();
            H5ELabel impersonateLabel = new H5ELabel("Impersonate User by character-name", layer);
            adminControlDialog.add(impersonateLabel);
            adminControlDialog.row();

            H5EInputBox impersonateInputBox = new H5EInputBox(layer);
            impersonateInputBox.focus();
            adminControlDialog.add(impersonateInputBox).fillX();
            adminControlDialog.row();

            H5EButton impersonateBtn = new H5EButton("Impersonate", layer);
            adminControlDialog.add(impersonateBtn).fillX();
            adminControlDialog.row();

            impersonateResultLabel = new H5ELabel(layer);
            adminControlDialog.add(impersonateResultLabel).fillX();
            adminControlDialog.row();

            impersonateBtn.addButtonListener(() -> {
                impersonate(impersonateInputBox.getText());
            });
            // Pressing Enter in the input box triggers the same button, so typing a name and
            // pressing Enter runs impersonate.
            UPUtils.tieButtonToKey(impersonateInputBox, Input.Keys.ENTER, impersonateBtn);

            adminControlDialog.enableNavigation();
        }
        impersonateResultLabel.setText("");
        adminControlDialog.open();
    }

    /**
     * Sends the current user token and a character name to auth/impersonate. On success the dialog
     * closes and the returned login goes through onSuccessfulLogin like a normal login; on failure
     * the error is shown in the result label.
     */
    private void impersonate(String charName) {

        impersonateResultLabel.setText("");

        Map<String, String> params = new HashMap<>();
        String userToken = applicationManager.getLastJoinConfig().getUserToken();
        // Without a token from an earlier join there is nothing to authorise the request, so it
        // stops with a message.
        if (userToken == null) {
            impersonateResultLabel.setText("No user-token set yet - log in first");
            return;
        }
        params.put("token", userToken);
        params.put("charName", charName);

        doAccountAuth("auth/impersonate", params, (loginInfo) -> {
            adminControlDialog.close();
            onSuccessfulLogin(loginInfo);
        }, (error) -> {
            impersonateResultLabel.setText("Error on impersonation: " + error);
        });
    }

    /**
     * Login screen: shows the button table, sends the analytics screen view and in-app URL, then
     * disables social and store through onNotLoggedIn.
     */
    @Override
    public void openLoginScreen() {
        loginScreenButtonsTable.setVisible(true);
        super.openLoginScreen();
        applicationManager.analytics.sendScreenView("Login Screen");
        applicationManager.analytics.sendInAppUrl("login/login_screen");
        onNotLoggedIn();
    }

    /**
     * The respawn screen hides the button table entirely and only adds analytics.
     */
    @Override
    public void openCharacterRespawnScreen(VoidspaceLoginInfo loginInfo, VoidspaceServerInfo serverInfo, VoidspaceCharacterInfo characterInfo) {
        loginScreenButtonsTable.setVisible(false);
        super.openCharacterRespawnScreen(loginInfo, serverInfo, characterInfo);
        applicationManager.analytics.sendScreenView("Respawn Select");
        applicationManager.analytics.sendInAppUrl("login/respawn_select");
    }

    /**
     * Server select and character select both count as logged in, so both enable social and store
     * through onLoggedIn.
     */
    @Override
    public void openServerSelectScreen(VoidspaceLoginInfo loginInfo) {
        loginScreenButtonsTable.setVisible(true);
        super.openServerSelectScreen(loginInfo);
        applicationManager.analytics.sendScreenView("Server Select");
        applicationManager.analytics.sendInAppUrl("login/server_select");
        onLoggedIn(loginInfo);
    }

    @Override
    public void openCharacterSelectScreen(VoidspaceLoginInfo loginInfo, VoidspaceServerInfo serverInfo) {
        loginScreenButtonsTable.setVisible(true);
        super.openCharacterSelectScreen(loginInfo, serverInfo);
        applicationManager.analytics.sendScreenView("Character Select");
        applicationManager.analytics.sendInAppUrl("login/character/select");
        onLoggedIn(loginInfo);
    }

    /**
     * Character creation and realm join hide the buttons after the base screen opens, leaving the
     * screen to the base class UI.
     */
    @Override
    public void openCharacterCreateScreen(VoidspaceLoginInfo loginInfo, VoidspaceServerInfo serverInfo, NewCharPreselectionInfo preselectionInfo) {
        super.openCharacterCreateScreen(loginInfo, serverInfo, preselectionInfo);
        applicationManager.analytics.sendScreenView("Character Create");
        applicationManager.analytics.sendInAppUrl("login/character/create");
        hideLoginScreenButtons();
    }

    @Override
    public void openRealmCharacterSelectScreen(VoidspaceLoginInfo loginInfo) {
        super.openRealmCharacterSelectScreen(loginInfo);
        applicationManager.analytics.sendScreenView("Realm Join");
        applicationManager.analytics.sendInAppUrl("login/realm_join");
        hideLoginScreenButtons();
    }

    /**
     * The registration, terms and privacy windows only add analytics on top of the base behaviour
     * and leave button visibility alone.
     */
    @Override
    public void openRegisterWindowWithPolicies() {
        super.openRegisterWindowWithPolicies();
        applicationManager.analytics.sendScreenView("Registration (with policies)");
        applicationManager.analytics.sendInAppUrl("login/registration/policies");

    }

    @Override
    public void openTermsOfServiceWindow(Callable0Args onRejected, Callable0Args onAccepted) {
        super.openTermsOfServiceWindow(onRejected, onAccepted);
        applicationManager.analytics.sendScreenView("Terms of Service");
        applicationManager.analytics.sendInAppUrl("login/registration/tos");
    }

    @Override
    public void openPrivacyPolicyWindow(Callable0Args onRejected, Callable0Args onAccepted) {
        super.openPrivacyPolicyWindow(onRejected, onAccepted);
        applicationManager.analytics.sendScreenView("Privacy Policy");
        applicationManager.analytics.sendInAppUrl("login/registration/privacy");
    }

    @Override
    public void openRegisterWindow() {
        super.openRegisterWindow();
        applicationManager.analytics.sendScreenView("Registration");
        applicationManager.analytics.sendInAppUrl("login/registration");
    }

    /**
     * Stores the token on the application manager first. It then opens server select directly, or
     * only after every queued account link has been processed.
     */
    @Override
    public void onSuccessfulLogin(final VoidspaceLoginInfo loginInfo) {
        applicationManager.setLastUserToken(loginInfo.token);

        if (accountsToLink.isEmpty()) {
            openServerSelectScreen(loginInfo);
            return;
        }

        // If we registered an account to link, we need to link it now
        linkAccounts(loginInfo, () -> openServerSelectScreen(loginInfo));
    }

    /**
     * Closes and forgets any open store dialog, so the next user does not see the previous
     * session's store.
     */
    private void onNotLoggedIn() {
        socialDialogBtn.setDisabled(true);
        storeBtn.setDisabled(true);
        if (storeDialog != null) {
            storeDialog.close(false);
            storeDialog = null;
        }
        showLoginScreenButtons();
    }

    /**
     * Enables social and store and shows the table again, so every screen reached after login
     * exposes them.
     */
    private void onLoggedIn(VoidspaceLoginInfo loginInfo) {
        socialDialogBtn.setDisabled(false);
        initiateCreditStore(loginInfo);
        showLoginScreenButtons();
    }

    private void linkAccounts(VoidspaceLoginInfo loginInfo, Callable0Args onAllDone) {
        // The queue is a copy, and accountsToLink is cleared so a later login does not link the
        // same accounts again.
        LinkedList<AuthCredentials> queue = new LinkedList<>(accountsToLink);
        accountsToLink.clear();
        linkAccountQueue(queue, loginInfo, onAllDone);
    }

    /**
     * Links queued credentials one at a time. Each request posts the token, the provider name and
     * the provider params as JSON to auth/link, and the next request starts only after the user
     * confirms the result popup. Success, a non-success status and a transport failure all
     * continue the queue, so onAllDone runs once after the last entry. Example: two queued
     * accounts give two requests and two popups, then onAllDone.
     */
    private void linkAccountQueue(LinkedList<AuthCredentials> queue, VoidspaceLoginInfo loginInfo, Callable0Args onAllDone) {
        if (queue.isEmpty()) {
            onAllDone.call();
            return;
        }

        AuthCredentials credentials = queue.removeFirst();

        Map<String, String> params = new HashMap<>();
        params.put("token", loginInfo.token);
        params.put("provider", credentials.getProvider());
        params.put("params", new JSONObject(credentials.getParams()).toJSONString());
        applicationManager.getHttpClient().sendApiPOST("auth/link", params, null, new JsonResponseListener() {
            @Override
            public void handleJsonResponse(JSONObject responseJson) {
                String status;
                try {
                    // A status that is not a string is handled through failed, which also shows a
                    // popup and continues the queue.
                    status = (String) responseJson.get("status");
                } catch (ClassCastException e) {
                    failed(e);
                    return;
                }
                if ("success".equals(status)) {
                    GCSimpleWindow popup = new GCSimpleWindow(layer, "link-success", "Account Linked");
                    // The success popup has no close button, so OK, which continues the queue, is
                    // the only way out of it.
                    popup.setCloseButtonEnabled(false);
                    popup.addH1(Strings.capitalize(credentials.getProvider()) + " Account linked successfully");
                    popup.row();
                    H5EButton actor = popup.addMediumButton("OK").getActor();
                    actor.addButtonListener(() -> {
                        popup.close();
                        linkAccountQueue(queue, loginInfo, onAllDone);
                    });
                    popup.pack();
                    popup.positionProportionally(0.5f, 0.5f);
                    popup.open(false);

                } else {
                    GCGenericErrorWindow popup = new GCGenericErrorWindow(("Account Link failed"), layer);
                    // The server's status string is shown as the failure reason; a missing status
                    // shows as null.
                    popup.addH1(Strings.capitalize(credentials.getProvider()) + " Account link failed: " + status);
                    popup.row();
                    H5EButton actor = popup.addMediumButton("OK").getActor();
                    actor.addButtonListener(() -> {
                        popup.close();
                        linkAccountQueue(queue, loginInfo, onAllDone);
                    });
                    popup.pack();
                    popup.positionProportionally(0.5f, 0.5f);
                    popup.open(false);
                }
            }

            @Override
            public void failed(Throwable t) {
                Log.error("Error linking account", t);
                GCGenericErrorWindow popup = new GCGenericErrorWindow("Account Linked failed", layer);
                popup.addH1(credentials.getProvider() + " Account link failed: Communication error");
                popup.row();
                H5EButton actor = popup.addMediumButton("OK").getActor();
                actor.addButtonListener(() -> {
                    popup.close();
                    linkAccountQueue(queue, loginInfo, onAllDone);
                });
                popup.positionProportionally(0.5f, 0.5f);
                popup.open();
            }
        });
    }

    /**
     * The base selection logic runs only after the compatibility checks below let it continue.
     */
    @Override
    public void onServerSelected(final VoidspaceLoginInfo loginInfo, final VoidspaceServerInfo serverInfo) {
        checkServerCompatibility(loginInfo, serverInfo, () -> super.onServerSelected(loginInfo, serverInfo));
    }

    /**
     * Stops when the application manager rejects this token, server URL, game id and realm flag.
     * The continuation is also handed to the downloader: when checkVersion returns false this
     * method returns and leaves it there, otherwise it continues right away.
     */
    @Override
    public void checkServerCompatibility(final VoidspaceLoginInfo loginInfo, final VoidspaceServerInfo serverInfo, Callable0Args continueLoginCallback) {

        boolean backendComparabilityCheck = applicationManager.onServerSelected(loginInfo.token, serverInfo.serverUrl, serverInfo.gameId, serverInfo.realm);
        if (!backendComparabilityCheck) return;

        // See if we're going to require downloading a new client
        if (!clientDownloader.checkVersion(loginInfo, serverInfo, continueLoginCallback)) {
            return;
        }

        continueLoginCallback.call();
    }

    @Override
    public void startSingleplayer() {
        applicationManager.openSingleplayer();
    }

    /**
     * Saved tokens are kept per value of getStartonateKey, so each key reads its own entry;
     * returns null when no entry exists.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    protected VoidspaceLoginInfo getSavedToken() {
        if (loginStorage.contains("token-" + applicationManager.getStartonateKey())) {
            return new VoidspaceLoginInfo(loginStorage.getString("token-" + applicationManager.getStartonateKey()));
        }
        return null;
    }

    /**
     * Shares storeDialog with openStoreDialog, which registers its close handler only when it
     * creates the dialog itself.
     */
    public StoreDialog getStoreDialog() {
        if (storeDialog == null)
            storeDialog = new StoreDialog(layer, applicationManager, null, StoreRequestSource.CLIENT_LOGIN_SCREEN);
        return storeDialog;
    }

    /**
     * Null removes the stored token for the current key, and anything else stores its token
     * string; flush writes the change to storage immediately.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void setSavedToken(VoidspaceLoginInfo token) {
        if (token == null) {
            loginStorage.remove("token-" + applicationManager.getStartonateKey());
        } else {
            loginStorage.putString("token-" + applicationManager.getStartonateKey(), token.token);
        }
        loginStorage.flush();
    }

    /**
     * Re-checks a token at auth/verify and sends the client type with it; the response is handled
     * by doAccountAuth, the same as for login.
     */
    @Override
    protected void verify(VoidspaceLoginInfo token, Callable1Args<VoidspaceLoginInfo> successCallback, Callable1Args<LoginError> errorCallback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", token.token);
        params.put("clientType", applicationManager.getAppConfig().clientType);
        doAccountAuth("auth/verify", params, successCallback, errorCallback);
    }

    /**
     * A SAVED_TOKEN provider carries an earlier token in its params and is verified instead of
     * logged in. On success the returned token is wrapped in a new info object; any error is
     * reduced to a plain LoginError. Other providers post their name and JSON-encoded params to
     * auth/login.
     */
    @Override
    protected void login(AuthCredentials credentials, Callable1Args<VoidspaceLoginInfo> successCallback, Callable1Args<LoginError> errorCallback) {
        if ("SAVED_TOKEN".equals(credentials.getProvider())) {
            VoidspaceLoginInfo oldLoginInfo = new VoidspaceLoginInfo((String) credentials.getParams().get("token"));
            verify(oldLoginInfo, (newToken) -> successCallback.call(new VoidspaceLoginInfo(newToken.token)), (error) -> errorCallback.call(new LoginError()));
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("provider", credentials.getProvider());
        params.put("params", new JSONObject(credentials.getParams()).toJSONString());
        params.put("clientType", applicationManager.getAppConfig().clientType);

        doAccountAuth("auth/login", params, successCallback, errorCallback);
    }

    /**
     * Posts to an auth endpoint and maps the JSON status onto the callbacks. additional-info gives
     * LoginMissingFieldsError with the missingParams list, authenticated-not-linked gives
     * LoginAuthSuccessButNotLinkedError, any other non-success gives a LoginError holding status
     * and error, and success yields the token. A ClassCastException while reading the response and
     * a transport failure both become LoginCommunicationError.
     */
    @SuppressWarnings("unchecked")
    public void doAccountAuth(String endpoint, Map<String, String> params, Callable1Args<VoidspaceLoginInfo> successCallback, Callable1Args<LoginError> errorCallback) {
        httpClient.sendApiPOST(endpoint, params, null, new JsonResponseListener() {
            @Override
            public void handleJsonResponse(JSONObject json) {
                try {
                    Object status = json.get("status");

                    if ("additional-info".equals(status)) {
                        JSONArray missingParams = (JSONArray) json.get("missingParams");
                        errorCallback.call(new LoginMissingFieldsError((List) missingParams));
                        return;
                    } else if ("authenticated-not-linked".equals(status)) {
                        errorCallback.call(new LoginAuthSuccessButNotLinkedError());
                        return;
                    } else if (!"success".equals(status)) {
                        Object error = json.get("error");
                        errorCallback.call(new LoginError("status=" + status + ",error=" + error));
                        return;
                    }

                    String userToken = (String) json.get("token");

                    // The analytics user id is set before the success callback runs, so analytics
                    // sent by the next screen already carry it.
                    applicationManager.analytics.setUserId(json.get("userId").toString());

                    VoidspaceLoginInfo loginInfo = new VoidspaceLoginInfo(userToken);
                    successCallback.call(loginInfo);
                } catch (ClassCastException e) {
                    Log.error("Error parsing login response", e);
                    errorCallback.call(new LoginCommunicationError("Error parsing response", e));
                }
            }

            @Override
            public void failed(Throwable t) {
                Log.error("Login error", t);
                errorCallback.call(new LoginCommunicationError("communication_error", t));
            }
        });
    }

    /**
     * Posts email, the user name under the key character, password and client type to
     * auth/register. On a non-success status the whole response JSON becomes the error message.
     */
    @Override
    protected void register(String email, String password, String userName, Callable1Args<VoidspaceLoginInfo> successCallback, Callable1Args<LoginError> errorCallback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("email", email);
        params.put("character", userName);
        params.put("password", password);
        params.put("clientType", applicationManager.getAppConfig().clientType);

        httpClient.sendApiPOST("auth/register", params, null, new JsonResponseListener() {
            @Override
            public void handleJsonResponse(JSONObject json) {
                try {

                    if (!json.get("status").equals("success")) {
                        errorCallback.call(new LoginError(json.toJSONString()));
                        return;
                    }

                    successCallback.call(new VoidspaceLoginInfo(json.get("token").toString()));
                } catch (ClassCastException e) {
                    Log.error("Error parsing login response", e);
                    errorCallback.call(new LoginCommunicationError("Error parsing response", e));
                }
            }

            @Override
            public void failed(Throwable t) {
                Log.error("Login error", t);
                errorCallback.call(new LoginCommunicationError("communication_error", t));
            }
        });
    }

    /**
     * Fetches the policy text: a null body reports bad_response and a transport failure reports
     * communication_error. loadTermsOfService follows the same pattern with the tos path.
     */
    @Override
    protected void loadPrivacyPolicy(Callable1Args<String> successCallback, Callable1Args<String> errorCallback) {
        httpClient.sendStartonateGET("privacy", new LinkedHashMap<>(), null, new StringResponseListener() {
            @Override
            public void handleStringResponse(String message) {
                if (message == null) errorCallback.call("bad_response");
                else successCallback.call(message);
            }

            @Override
            public void failed(Throwable t) {
                Log.error("Error fetching privacy policy", t);
                errorCallback.call("communication_error");
            }
        });
    }

    @Override
    protected void loadTermsOfService(Callable1Args<String> successCallback, Callable1Args<String> errorCallback) {
        httpClient.sendStartonateGET("tos", new LinkedHashMap<>(), null, new StringResponseListener() {
            @Override
            public void handleStringResponse(String message) {
                if (message == null) errorCallback.call("bad_response");
                else successCallback.call(message);
            }

            @Override
            public void failed(Throwable t) {
                Log.error("Error fetching terms of service", t);
                errorCallback.call("communication_error");
            }
        });
    }

    /**
     * Requests the server list, adding the client build number only when one is set. A non-success
     * status passes on the server's error, or communication_error when none is given.
     */
    @Override
    protected void loadServers(VoidspaceLoginInfo loginInfo, Callable1Args<List<VoidspaceServerInfo>> successCallback, Callable1Args<String> errorCallback) {
        Map<String, String> params = new LinkedHashMap<>();
        if (ClientVersion.isBuildNumberSet())
            params.put("build", ClientVersion.getBuildNumber());
        httpClient.sendApiGET("game/list", params, loginInfo.token, new JsonResponseListener() {
            @Override
            public void handleJsonResponse(JSONObject json) {
                String status = json.getString("status");
                if (!"success".equals(status)) {
                    String error = json.getString("error", "communication_error");
                    errorCallback.call(error);
                    return;
                }
                try {
                    JSONArray array = json.getJSONArray("list");
                    // A TreeSet sorts the list by VoidspaceServerInfo.compareTo; entries that
                    // compare equal are kept once, and the first one wins. Any exception while
                    // parsing, including an unknown access name, becomes communication_error.
                    SortedSet<VoidspaceServerInfo> serverInfos = new TreeSet<>();
                    for (Object obj : array) {
                        serverInfos.add(jsonToServerInfo((JSONObject) obj));
                    }
                    successCallback.call(new ArrayList<>(serverInfos));
                } catch (Throwable e) {
                    Log.error("Error parsing game-list response", e);
                    errorCallback.call("communication_error");
                }
            }

            @Override
            public void failed(Throwable t) {
                Log.error("Error fetching game-list", t);
                errorCallback.call("communication_error");
            }
        });
    }

    /**
     * Without access, opens the demo-complete dialog and hides the login buttons until it closes,
     * which ends the flow. Demo access shows a notice, with time left when it is known, and goes
     * on to the version warning only after OK. Full access goes straight to the version warning.
     */
    @Override
    public void onServerChosen(VoidspaceServerInfo serverInfo, Callable1Args<VoidspaceServerInfo> onDone) {

        if (!serverInfo.access.hasAccess) {
            GCDemoCompleteDialog popup = new GCDemoCompleteDialog(layer, applicationManager.getAppConfig().clientType, this::showLoginScreenButtons);
            popup.open();
            popup.positionProportionally(0.5f, 0.5f);

            hideLoginScreenButtons();

            return;
        } else if (serverInfo.access == AccessResult.DEMO) {
            // If access is still present but it's a demo, just show a warning

            GCWindow popupWindow = new GCWindow(layer, 600, 300);
            popupWindow.setTitle("Demo Mode");

            popupWindow.add(new H5ELabel("This game is in Demo mode.", layer));
            popupWindow.row();
            if (serverInfo.demoTimeLeft != null) {
                String timeLeftStr = generateTimeLeftString(serverInfo.demoTimeLeft);
                popupWindow.add(new H5ELabel("You have " + timeLeftStr + " left", layer));
                popupWindow.row();
            }
            popupWindow.add(ButtonBuilder.inLayer(layer)
                    .withDefaultStyle()
                    .withText("OK")
                    .withButtonListener(() -> {
                        popupWindow.close();
                        showVersionWarning(serverInfo, onDone);
                    }).build());

            popupWindow.open(true);
            popupWindow.positionProportionally(0.5f, 0.5f);
            return;
        }

        showVersionWarning(serverInfo, onDone);
    }

    /**
     * demoTimeLeft is in milliseconds and the formatter takes seconds, so 90000 becomes 90.
     */
    private String generateTimeLeftString(long demoTimeLeft) {
        return UPUtils.secondsToTimeShortString(demoTimeLeft / 1000L);
    }

    /**
     * Warns only when the client cannot switch versions, its build number is set, the server
     * reports a build and the two differ. Continue closes the popup and calls onDone; Cancel only
     * closes it, so the flow stops there.
     */
    private void showVersionWarning(VoidspaceServerInfo serverInfo, Callable1Args<VoidspaceServerInfo> onDone) {

        boolean showWarning = !applicationManager.getAppConfig().canSwitchVersions
                && ClientVersion.isBuildNumberSet()
                && serverInfo.buildNumber != null
                && !ClientVersion.getBuildNumber().equals(serverInfo.buildNumber);

        if (!showWarning) {
            onDone.call(serverInfo);
            return;
        }

        GCWindow popupWindow = new GCWindow(layer, 600, 300);
        popupWindow.setCloseButtonEnabled(false);
        popupWindow.setTitle("Warning");

        H5ELabel label = new H5ELabel("The version of the server is different from your client version. This may cause issues. Do you still want to continue?", layer);
        label.setWrap(true);
        label.setAlignment(Align.center);

        popupWindow.add(label).grow().colspan(2);
        popupWindow.row();

        popupWindow.add(ButtonBuilder.inLayer(layer)
                .withDefaultStyle()
                .withText("Continue")
                .withButtonListener(() -> {
                    popupWindow.close();
                    onDone.call(serverInfo);
                }).build());

        popupWindow.add(ButtonBuilder.inLayer(layer)
                .withDefaultStyle()
                .withText("Cancel")
                .withButtonListener(popupWindow::close).build());

        popupWindow.positionProportionally(0.5f, 0.5f);
        popupWindow.open();
    }

    /**
     * Asks for the realm server, sending the build number unless it is the literal unset. An error
     * key in the response overrides everything else. Otherwise the server info is marked as realm,
     * and whether the status is running (in any case) is passed as the second argument on the UI
     * thread.
     */
    @Override
    protected void findRealmServer(VoidspaceLoginInfo loginInfo, Callable2Args<VoidspaceServerInfo, Boolean> successCallback, Callable1Args<String> errorCallback) {
        Map<String, String> params = new LinkedHashMap<>();
        if (!ClientVersion.BUILD_NUMBER.equals("unset"))
            params.put("build", ClientVersion.getBuildNumber());
        httpClient.sendApiGET("game/battle_royale", params, loginInfo.token, new JsonResponseListener() {
            @Override
            public void handleJsonResponse(JSONObject jsonServerInfo) {
                try {
                    if (jsonServerInfo.containsKey("error")) {
                        errorCallback.call((String) jsonServerInfo.get("error"));
                        return;
                    }

                    String status = (String) jsonServerInfo.get("status");
                    VoidspaceServerInfo serverInfo = jsonToServerInfo(jsonServerInfo);
                    serverInfo.setRealm(true);

                    runInUiThread(successCallback, serverInfo, "running".equalsIgnoreCase(status));
                } catch (ClassCastException e) {
                    Log.error("Error fetching realm server information (" + jsonServerInfo + ")", e);
                    errorCallback.call("bad_response");
                }
            }

            @Override
            public void failed(Throwable t) {
                Log.error("Error fetching realm server information", t);
                errorCallback.call("communication_error");
            }
        });
    }

    /**
     * Maps one server JSON entry to VoidspaceServerInfo. activePlayers defaults to 0, and
     * maxPlayers, sortField and demoTimeLeft may be null. A serverBuild of unset is stored as
     * null, which keeps showVersionWarning from comparing against it. access must exactly name an
     * AccessResult constant, or valueOf throws IllegalArgumentException.
     */
    private VoidspaceServerInfo jsonToServerInfo(JSONObject jsonServerInfo) {
        String name = jsonServerInfo.getString("name");
        Integer maxPlayers = jsonServerInfo.getIntOrNull("maxPlayers");
        int activePlayers = jsonServerInfo.getInt("activePlayers", 0);
        Integer sortField = jsonServerInfo.getIntOrNull("sortField");
        long gameId = jsonServerInfo.getLong("id");
        String serverUrl = jsonServerInfo.getString("serverUrl");
        String serverBuild = jsonServerInfo.getStringOrNull("serverBuild");
        if ("unset".equals(serverBuild)) {
            serverBuild = null;
        }
        Long demoTimeLeft = jsonServerInfo.getLongOrNull("demoTimeLeft");
        AccessResult access = AccessResult.valueOf(jsonServerInfo.getString("access"));

        return new VoidspaceServerInfo(gameId, serverUrl, name, activePlayers, maxPlayers, serverBuild, sortField, access, demoTimeLeft);
    }

    /**
     * Pings the chosen game on its own server URL; success is posted to the UI thread, and a
     * non-success status reports bad_game.
     */
    @Override
    protected void pingServer(VoidspaceServerInfo serverInfo, Callable0Args successCallback, Callable1Args<String> errorCallback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("gameId", String.valueOf(serverInfo.gameId));

        httpClient.sendGameGET(serverInfo.serverUrl, "pingGame", params, new JsonResponseListener() {
            @Override
            public void handleJsonResponse(JSONObject json) {
                try {
                    Object status = json.get("status");
                    if ("success".equals(status)) {
                        runInUiThread(successCallback);
                    } else {
                        Log.error("Unable to ping game. Reason: " + status);
                        errorCallback.call("bad_game");
                    }
                } catch (ClassCastException e) {
                    Log.error("Error parsing login response (" + json + ")", e);
                    errorCallback.call("communication_error");
                }
            }

            @Override
            public void failed(Throwable t) {
                errorCallback.call("communication_error");
            }
        });
    }

    /**
     * Lists characters for one game. Only an explicit error status fails; any other status, or
     * none at all, goes on to read list, and each entry gives a character id and a name.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void loadGameCharacters(VoidspaceLoginInfo loginInfo, VoidspaceServerInfo serverInfo, Callable1Args<List<VoidspaceCharacterInfo>> successCallback, Callable1Args<String> errorCallback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("gameId", String.valueOf(serverInfo.gameId));
        httpClient.sendApiGET("game/listCharacters", params, loginInfo.token, new JsonResponseListener() {
            @Override
            public void handleJsonResponse(JSONObject responseJson) {

                String status = responseJson.getStringOrNull("status");
                if ("error".equals(status)) {
                    String error = responseJson.getString("error", "Unknown error");
                    errorCallback.call(error);
                    return;
                }

                JSONArray array = responseJson.getJSONArray("list");

                List<VoidspaceCharacterInfo> characterInfos = new ArrayList<>();
                for (Object obj : array) {
                    JSONObject json = (JSONObject) obj;
                    String name = json.getString("name");
                    long charId = json.getLong("id");
                    VoidspaceCharacterInfo charInfo = new VoidspaceCharacterInfo(charId, name);
                    characterInfos.add(charInfo);
                }
                successCallback.call(characterInfos);
            }

            @Override
            public void failed(Throwable t) {
                Log.error("Error fetching char-list", t);
                errorCallback.call("communication_error");
            }
        });
    }

    /**
     * Requires status success, then reads list as plain character-name strings.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void loadUserCharacters(VoidspaceLoginInfo loginInfo, Callable1Args<List<String>> successCallback, Callable1Args<String> errorCallback) {
        Map<String, String> params = new LinkedHashMap<>();
        httpClient.sendApiGET("user/charList", params, loginInfo.token, new JsonResponseListener() {
            @Override
            public void handleJsonResponse(JSONObject json) {
                if (!"success".equals(json.getStringOrNull("status"))) {
                    Log.error("Error on char-list request: " + json);
                    errorCallback.call("communication_error");
                    return;
                }

                JSONArray array = json.getJSONArray("list");
                List<String> characterNames = new ArrayList<>();
                for (Object obj : array) {
                    String charName = (String) obj;
                    characterNames.add(charName);
                }

                successCallback.call(characterNames);
            }

            @Override
            public void failed(Throwable t) {
                Log.error("Error fetching char-list", t);
                errorCallback.call("communication_error");
            }
        });
    }


    /**
     * Builds a two-level map: each top-level key maps to an object of inner keys to character ids
     * sent as strings. Example: {"a":{"b":"42"}} becomes a -> {b -> 42}. Null objects and null ids
     * are skipped. Any exception, such as a non-numeric id, reports communication_error.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void loadUserFriends(VoidspaceLoginInfo loginInfo, VoidspaceServerInfo serverInfo, Callable1Args<Map<String, Map<String, Long>>> successCallback, Callable1Args<String> errorCallback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("gameId", String.valueOf(serverInfo.gameId));
        httpClient.sendApiGET("friend/listFriendGameChars", params, loginInfo.token, new JsonResponseListener() {
            @Override
            public void handleJsonResponse(JSONObject jsonMap) {
                try {
                    Map<String, Map<String, Long>> friendList = new HashMap<>();

                    Set<String> outerKeys = jsonMap.keySet();
                    for (String oKey : outerKeys) {
                        JSONObject characterMap = (JSONObject) jsonMap.get(oKey);
                        if (characterMap == null) continue;

                        Set<String> innerKeys = characterMap.keySet();
                        Map<String, Long> characterIdMap = new HashMap<>();

                        for (String iKey : innerKeys) {
                            String strCharId = (String) characterMap.get(iKey);
                            if (strCharId == null) continue;

                            Long characterId = Long.parseLong(strCharId);
                            characterIdMap.put(iKey, characterId);
                        }
                        friendList.put(oKey, characterIdMap);
                    }

                    successCallback.call(friendList);
                } catch (Throwable ex) {
                    Log.error("Error parsing friends list response", ex);
                    errorCallback.call("communication_error");
                }
            }

            @Override
            public void failed(Throwable t) {
                Log.error("Error parsing friends list response", t);
                errorCallback.call("communication_error");
            }
        });
    }

    /**
     * Queries organisations with an empty name filter and MEMBER membership, and maps org id to
     * name in the order the command returns them; the second result argument is ignored.
     */
    @Override
    protected void loadUserOrganisations(VoidspaceLoginInfo loginInfo, VoidspaceServerInfo serverInfo, Callable1Args<Map<Long, String>> successCallback, Callable1Args<String> errorCallback) {
        applicationManager.getCommandService().execute(SimpleCommands.CMD_OrganizationList, new OrgListQuery("", OrgQueryMembershipType.MEMBER), (listData, canCreate) -> {
            Map<Long, String> map = new LinkedHashMap<>();
            for (OrgListData.OrgListDataItem item : listData.items) {
                map.put(item.orgID, item.name);
            }
            successCallback.call(map);
        }, ex -> {
            Log.error("Error loading organisation list", ex);
            errorCallback.call("communication_error");
        });
    }

    /**
     * Offers one fixed respawn option and answers synchronously, without a network call.
     */
    @Override
    protected void loadRespawnOptions(VoidspaceLoginInfo loginInfo, VoidspaceServerInfo serverInfo, VoidspaceCharacterInfo characterInfo, Callable1Args<List<SpawnOptionData>> successCallback, Callable1Args<String> errorCallback) {
        List<SpawnOptionData> options = new ArrayList<>();
        options.add(new SpawnOptionData("default", "Normal Respawn", "Respawn at your spawnpoint", "images/map-indicators/marker1.png", null));
        successCallback.call(options);
    }

    /**
     * Posts character id, game id and token to the game server's deleteChar endpoint. Success runs
     * on the UI thread; otherwise the server's error string is passed on.
     */
    @Override
    protected void deleteCharacter(VoidspaceLoginInfo loginInfo, VoidspaceServerInfo serverInfo, VoidspaceCharacterInfo characterInfo, Callable0Args successCallback, Callable1Args<String> errorCallback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("charId", characterInfo.charId.toString());
        params.put("gameId", Long.toString(serverInfo.gameId));
        params.put("token", loginInfo.token);
        httpClient.sendGamePOST(serverInfo.serverUrl, "deleteChar", params, new JsonResponseListener() {
            @Override
            public void handleJsonResponse(JSONObject json) {
                try {
                    Object status = json.get("status");
                    if ("success".equals(status)) {
                        runInUiThread(successCallback);
                    } else {
                        String error = (String) json.get("error");
                        errorCallback.call(error);
                    }

                } catch (ClassCastException e) {
                    Log.error("Error deleting character", e);
                    errorCallback.call("communication_error");
                }
            }

            @Override
            public void failed(Throwable t) {
                Log.error("Error deleting character", t);
                errorCallback.call("communication_error");
            }
        });
    }

    /**
     * New character: join/new with the name, the spawn type and optional spawn params, flagged as
     * a new character.
     */
    @Override
    protected void joinWithNewCharacter(VoidspaceLoginInfo loginInfo, VoidspaceServerInfo serverInfo, String characterName, String spawnType, JSONObject spawnParams, Callable0Args successCallback, Callable1Args<String> errorCallback) {
        Map<String, String> params = new LinkedHashMap<>();
        Log.info("SPAWN DATA: " + spawnType);
        params.put("charName", characterName);
        params.put("spawnType", spawnType);
        if (spawnParams != null)
            params.put("spawnParams", spawnParams.toJSONString());
        join(loginInfo, serverInfo, characterName, "new", params, successCallback, errorCallback, false, true);
    }

    /**
     * Existing character: join/existing, identified only by character id; the name is reused for
     * the character info built on success.
     */
    @Override
    protected void joinWithExistingCharacter(VoidspaceLoginInfo loginInfo, VoidspaceServerInfo serverInfo, VoidspaceCharacterInfo characterInfo, Callable0Args successCallback, Callable1Args<String> errorCallback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("charId", String.valueOf(characterInfo.charId));
        join(loginInfo, serverInfo, characterInfo.name, "existing", params, successCallback, errorCallback, false, false);
    }

    /**
     * Realm: join/newOrExisting with the same fields as a new character, flagged as realm but not
     * as new.
     */
    @Override
    protected void joinWithRealmCharacter(VoidspaceLoginInfo loginInfo, VoidspaceServerInfo serverInfo, String characterName, String spawnType, JSONObject spawnParams, Callable0Args successCallback, Callable1Args<String> errorCallback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("charName", characterName);
        params.put("spawnType", spawnType);
        if (spawnParams != null)
            params.put("spawnParams", spawnParams.toJSONString());
        join(loginInfo, serverInfo, characterName, "newOrExisting", params, successCallback, errorCallback, true, false);
    }

    /**
     * Respawn is handled locally by the application manager, and success is reported straight
     * away.
     */
    @Override
    public void respawn(VoidspaceLoginInfo loginInfo, VoidspaceServerInfo serverInfo, VoidspaceCharacterInfo characterInfo, String spawnType, JSONObject spawnParams, Callable0Args successCallback, Callable1Args<String> errorCallback) {
        applicationManager.respawn(spawnType, spawnParams);
        successCallback.call();
    }

    /**
     * Six spawn options in display order, each with an id, a title and a description.
     */
    @Override
    protected GCSpawnSelectDialog.GCSpawnSelectData getDefaultSpawnConfigs() {
        return new GCSpawnSelectDialog.GCSpawnSelectData()
                .add(new SpawnOptionData("GROUP"
                        , "[Recommended] Start in a group with other people"
                        , "Your character begins very far from the center area but close to a group of people."
                        , "foo.png"))
                .add(new SpawnOptionData("FAR_OUT"
                        , "Start in the middle of nowhere"
                        , "Your character begins very far from any known players. This option offers the lowest chance of ever running into another player."
                        , "foo.png"))
                .add(new SpawnOptionData("FAR_CIV"
                        , "Start far from civilization"
                        , "Your character begins a long distance from any known player settlements but the odds of seeing another player is pretty good."
                        , "foo.png"))
                .add(new SpawnOptionData("FRIEND"
                        , "Join a friend"
                        , "This option allows your to spawn in a friend's base or ship. Your friend must first add you to their party for this option to work."
                        , "foo.png"))
                .add(new SpawnOptionData("CHAR"
                        , "Join one of your characters"
                        , "This option allows you to spawn in one of your existing characters base or ship."
                        , "foo.png"))
                .add(new SpawnOptionData("ORG"
                        , "Join one of your organisations"
                        , "This option allows you to spawn in one of your organisation's bases."
                        , "foo.png"));
    }

    /**
     * Adds game id and token to the caller's parameter map, then posts to join/<endpoint> on the
     * game server. On success the callback is posted to the UI thread, while joinGame and the
     * character-create cleanup run directly in the listener with the connection token and
     * character id from the response. A non-success status logs errorKey and passes message on.
     */
    protected void join(VoidspaceLoginInfo loginInfo, VoidspaceServerInfo serverInfo, String charName, String endpoint, Map<String, String> params, Callable0Args successCallback, Callable1Args<String> errorCallback, boolean isRealmServer, boolean isNewCharacter) {
        params.put("gameId", String.valueOf(serverInfo.gameId));
        params.put("token", loginInfo.token);

        httpClient.sendGamePOST(serverInfo.serverUrl, "join/" + endpoint, params, new JsonResponseListener() {
            @Override
            public void handleJsonResponse(JSONObject json) {
                try {
                    if (!"success".equals(json.get("status"))) {
                        Object errorKeyObj = json.get("errorKey");
                        String errorMessage = (String) json.get("message");
                        Log.error("Error on game-join: " + errorKeyObj + " - " + errorMessage);
                        errorCallback.call(errorMessage);
                        return;
                    }

                    String connectionToken = (String) json.get("connToken");
                    // charId may arrive as any JSON number type, so it is read through Number
                    // rather than a fixed boxed type.
                    long charId = ((Number) json.get("charId")).longValue();

                    runInUiThread(successCallback);
                    applicationManager.joinGame(loginInfo, serverInfo, new VoidspaceCharacterInfo(charId, charName), connectionToken, isRealmServer, isNewCharacter);
                    closeAndCleanupCharacterCreateScreen();
                } catch (ClassCastException e) {
                    Log.error("Error on game-join", e);
                    errorCallback.call("communication_error");
                }
            }

            @Override
            public void failed(Throwable t) {
                errorCallback.call("communication_error");
            }
        });
    }

    /**
     * postRunnable queues the call for the libGDX render thread, so HTTP responses change UI state
     * from that thread; the arguments are captured when the call is posted.
     */
    private <T, J> void runInUiThread(Callable2Args<T, J> callable, T argument1, J argument2) {
        Gdx.app.postRunnable(() -> callable.call(argument1, argument2));
    }

    private void runInUiThread(Callable0Args callable) {
        Gdx.app.postRunnable(callable::call);
    }

    /**
     * Enables the store button once the user is logged in.
     */
    private void initiateCreditStore(VoidspaceLoginInfo voidspaceLoginInfo) {

        if (voidspaceLoginInfo == null && applicationManager == null) {
            return;
        }
        storeBtn.setDisabled(false);
    }

    @Override
    public List<PlatformAuthOption> getPlatformAuthOptions() {
        return applicationManager.getPlatformAuthOptionList();
    }

    /**
     * Read from the app config; the constructor also uses it to decide whether the admin button
     * exists.
     */
    @Override
    protected boolean showAdminControls() {
        return applicationManager.getAppConfig().showAdminControls;
    }

    @Override
    public void backToCharacterSelection() {
        applicationManager.backToCharacterSelection();
    }

    /**
     * Holds the session token returned by the auth endpoints; copy gives a separate holder with
     * the same token string.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static class VoidspaceLoginInfo implements LoginInfo {
        public String token;

        public VoidspaceLoginInfo(String token) {
            this.token = token;
        }

        public VoidspaceLoginInfo copy() {
            return new VoidspaceLoginInfo(token);
        }
    }

    /**
     * One entry in the server list. equals and hashCode compare only gameId, while the list order
     * comes from compareTo.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static class VoidspaceServerInfo implements ServerInfo, Comparable<VoidspaceServerInfo> {
        // Not set by the constructor: findRealmServer sets it after building the entry, and copy
        // carries it over.
        public boolean realm = false;
        final public long gameId;
        public final String serverUrl;
        public String name;
        public int population;
        public Integer maxPopulation;
        public String buildNumber;
        public Integer sortField;
        public AccessResult access;
        public Long demoTimeLeft;

        public VoidspaceServerInfo(long gameId, String serverUrl, String name, int population, Integer maxPopulation,
                                   String buildNumber, Integer sortField, AccessResult access, Long demoTimeLeft) {
            this.gameId = gameId;
            this.serverUrl = serverUrl;
            this.name = name;
            this.population = population;
            this.maxPopulation = maxPopulation;
            this.buildNumber = buildNumber;
            this.sortField = sortField;
            this.access = access;
            this.demoTimeLeft = demoTimeLeft;
        }

        // Realm is copied separately because the constructor has no parameter for it.
        public VoidspaceServerInfo copy() {
            VoidspaceServerInfo serverInfo = new VoidspaceServerInfo(gameId, serverUrl, name, population, maxPopulation, buildNumber, sortField, access, demoTimeLeft);
            serverInfo.realm = realm;
            return serverInfo;
        }

        // Servers without a sortField come before those with one, and those with one are sorted
        // ascending by it. Ties and the both-null case fall back to gameId. Example: (sort 1, id
        // 7) against (sort 1, id 3) puts id 3 first, and (null, id 9) comes before (sort 0, id 1).
        @Override
        public int compareTo(VoidspaceServerInfo o) {
            if (sortField != null && o.sortField != null) {
                int comparison = Integer.compare(sortField, o.sortField);
                if (comparison != 0) return comparison;
            } else if (sortField == null && o.sortField != null) {
                return -1;
            } else if (sortField != null && o.sortField == null) {
                return 1;
            }
            return Long.compare(gameId, o.gameId);
        }

        public void setRealm(boolean realm) {
            this.realm = realm;
        }

        public boolean isRealm() {
            return realm;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getPopulation() {
            return population;
        }

        @Override
        public Integer getMaxPopulation() {
            return maxPopulation;
        }

        @SuppressWarnings("Duplicates")
        @Override
        public String getStatusLabel() {
            // DENIED and DEMO get labels, DEMO_EXPIRED gets an empty label, and every other access
            // value gets null.
            switch (access) {
                case DENIED:
                    return "No Access";
                case DEMO:
                    return "Demo";
                case DEMO_EXPIRED:
                    return "";
                default:
                    return null;
            }
        }

        @SuppressWarnings("Duplicates")
        @Override
        public Color getStatusColor() {
            // Red for denied or an expired demo, green for a demo, and null for everything else.
            switch (access) {
                case DENIED:
                case DEMO_EXPIRED:
                    return Color.RED;
                case DEMO:
                    return Color.GREEN;
                default:
                    return null;
            }
        }

        public String getBuildNumber() {
            return buildNumber;
        }

        public Integer getSortField() {
            return sortField;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            VoidspaceServerInfo that = (VoidspaceServerInfo) o;
            return gameId == that.gameId;
        }

        @Override
        public int hashCode() {
            return Objects.hash(gameId);
        }
    }

    /**
     * Carries the field names the server asked for, and the message lists them, for example
     * "Fields missing: [email]".
     */
    @SuppressWarnings("unused")
    public static class LoginMissingFieldsError extends LoginError {
        public final List<String> missingFields;

        public LoginMissingFieldsError(List<String> missingFields) {
            super("Fields missing: " + missingFields);
            this.missingFields = missingFields;
        }
    }

    /**
     * Raised by doAccountAuth when the status is authenticated-not-linked.
     */
    @SuppressWarnings("unused")
    public static class LoginAuthSuccessButNotLinkedError extends LoginError {
    }

    /**
     * Used for transport failures and unreadable responses, optionally keeping the cause.
     */
    @SuppressWarnings("unused")
    public static class LoginCommunicationError extends LoginError {
        public LoginCommunicationError(String message) {
            super(message);
        }

        public LoginCommunicationError(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
