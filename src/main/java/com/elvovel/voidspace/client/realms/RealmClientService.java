/*
 * Runs the client side of a Battle Royale lobby and what follows it. Lobby sync packets lazily
 * build and refresh a lobby window showing a player count and player list. Timer packets create or
 * resync a countdown bar and pass start and cancel events to the notification provider. Game
 * result packets open a result window behind a death fade. onSceneReady tears down the lobby
 * window, label, list and timer and nulls them, so a later sync packet would build the lobby again
 * from scratch.
 */
package com.elvovel.voidspace.client.realms;

import com.badlogic.gdx.utils.Align;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.networking.framework.communication.packets.GameResultPacket;
import com.elvovel.networking.framework.communication.packets.LobbySyncPacket;
import com.elvovel.networking.framework.communication.packets.LobbyTimerPacket;
import com.elvovel.voidspace.client.GameClient;

public class RealmClientService {
    private H5ELabel lobbyOnlineLabel;
    private GCSimpleWindow lobbyWindow;
    private RealmPlayerList playerList;
    private RealmResultWindow resultWindow;

    private final H5ELayer layer;
    private final GameClient client;

    /**
     * Created on the first timer packet that reaches the else branch while the lobby is open;
     * stopped, removed and nulled in onSceneReady.
     */
    private RealmStartTimer timer;
    private final RealmNotificationProvider notificationProvider;

    public RealmClientService(H5ELayer layer, GameClient client) {
        this.layer = layer;
        this.client = client;

        this.notificationProvider = new RealmNotificationProvider(client, layer);
    }

    /**
     * Expected to be called for every sync packet. Only the first call builds the window and shows
     * and focuses the console. Every call disables the sidebar, rewrites the count as
     * players/minimum (3 players with a minimum of 10 shows "3/10"), diffs the player list and
     * recentres and opens the window.
     */
    public void updateLobbyInfo(LobbySyncPacket packet) {
        if (lobbyWindow == null) {
            createLobbyWindow();

            // Ensure that the console is visible and has the focus by default
            client.getGameUI().gameConsole.show();
            client.getGameUI().gameConsole.getInput().focus();
        }

        client.getGameUI().sidebarController.disableBar(true);

        lobbyOnlineLabel.setText(packet.getPlayers().size() + "/" + packet.getMinPlayers());

        playerList.setPlayers(packet.getPlayers());

        lobbyWindow.positionProportionally(0.5f, 0.5f);
        lobbyWindow.open();
    }

    /**
     * Gates handleTimerPacket. It is false before the first sync packet and after onSceneReady has
     * nulled the window.
     */
    public boolean isLobbyActive() {
        return lobbyWindow != null && lobbyWindow.isOpen();
    }

    /**
     * Builds a two-column table row by row, so the order of the add calls is the visual order. The
     * notification row appears only when the provider returns a switch, which needs a supported
     * platform service. The "0/10" text is a placeholder that updateLobbyInfo overwrites right
     * after creation.
     */
    private void createLobbyWindow() {
        playerList = new RealmPlayerList(layer);

        lobbyWindow = new GCSimpleWindow(layer, "lobbyScreen", "Battle Royale", 550, 600, false);
        lobbyWindow.disableCloseButton();
        lobbyWindow.positionProportionally(0.5f, 0.5f);
        lobbyWindow.setFullscreenOnMobile(true);
        lobbyWindow.disableOptionsButtonInFullscreen(false);

        lobbyWindow.addH1("Welcome to the Battle Royale lobby!").colspan(2);
        lobbyWindow.row();

        H5ELabel yourPartyTable = lobbyWindow.addLabel("Please stand by while we are searching for players to join you in this Battle Royale game. The game will start automatically when enough players are found.").growX().colspan(2).getActor();
        yourPartyTable.setWrap(true);
        lobbyWindow.addEmptyLine(20);

        if (notificationProvider.getNotificationSwitch() != null) {
            lobbyWindow.addLabel("Game Start notification");
            lobbyWindow.add(notificationProvider.getNotificationSwitch()).align(Align.right);
            lobbyWindow.addEmptyLine(5);
        }

        lobbyWindow.addLabel("Current Online: ");
        lobbyOnlineLabel = lobbyWindow.addLabel("0/10").align(Align.right).padRight(5f).getActor();

        lobbyWindow.addEmptyLine(5);

        lobbyWindow.add(playerList).colspan(2).grow();

        lobbyWindow.addEmptyLine(5);

        H5EButton exitButton = ButtonBuilder.inLayer(layer)
                .withStyle("default")
                .withText("Exit to Server Selection")
                .withButtonListener(() -> {
                    client.analytics.sendEvent("game", "disconnected", "quit to server select", null);
                    client.applicationManager.backToServerSelection();
                }).build();

        lobbyWindow.add(exitButton).align(Align.center).colspan(2).padTop(5f);

        lobbyWindow.setMovable(false);
    }

    /**
     * Each button callback nulls resultWindow, so the next game result builds a fresh window
     * instead of reusing one that has left the screen. The 5 passed below is a libGDX Timer delay
     * in seconds.
     */
    protected void openResultWindowScreen() {
        resultWindow = new RealmResultWindow(layer, client.getGraphicsEngine(),
                // open server selection screen
                () -> {
                    client.analytics.sendEvent("game", "disconnect", "quit to server selection", null);
                    client.applicationManager.backToServerSelection();
                    resultWindow = null;
                },
                // open realm login
                () -> {
                    client.analytics.sendEvent("game", "disconnect", "quit to realm login", null);
                    client.applicationManager.backToRealmServerLogin();
                    resultWindow = null;
                }
        );
        resultWindow.openWidthDeathFade(5);
    }

    /**
     * Also true while the delayed open is still scheduled during the death fade, not only once the
     * window is shown.
     */
    public boolean isGameResultsOpen() {
        return resultWindow != null && resultWindow.isOpen();
    }

    /**
     * The first result packet creates the window and sends the game-over event with the player's
     * place exactly once. Later packets only refresh the window's data.
     */
    public void handleGameResult(GameResultPacket packet) {
        if (this.resultWindow == null) {
            openResultWindowScreen();

            client.analytics.sendEvent("realm", "game over", null, packet.getPlace());
        }

        resultWindow.updateData(packet);
    }

    /**
     * Each window, label, list and timer is removed and nulled, so isLobbyActive turns false and
     * later timer packets are ignored. The timer actor is removed from the stage and then stopped,
     * which also removes its separate progress bar.
     */
    public void onSceneReady() {
        notificationProvider.onGameStart();

        if (lobbyWindow != null) {
            if (lobbyWindow.isOpen()) {
                lobbyWindow.close();
            }
            lobbyWindow.remove();
            lobbyWindow = null;
        }

        if (lobbyOnlineLabel != null) {
            lobbyOnlineLabel.remove();
            lobbyOnlineLabel = null;
        }

        if (playerList != null) {
            playerList.remove();
            playerList = null;
        }

        if (timer != null) {
            timer.remove();
            timer.stop();
            timer = null;
        }

        client.getGameUI().gameConsole.getInput().unfocus();
    }

    public void handleTimerPacket(LobbyTimerPacket packet) {
        if (!isLobbyActive()) {
            // Not ready to process that, ignore it
            return;
        }

        // A non-positive time ends a running timer. The specific sentinel value additionally
        // cancels any scheduled start notification.
        if (packet.getTime() <= 0 && timer != null) {
            if (packet.getTime() == -947234L) {
                // This is a cancel notification
                this.notificationProvider.onTimerCancel();
            }
            // This is the end of the timer, so we can stop it
            timer.stop();
        } else {
            // Start the timer or sync it with the server
            if (timer == null) {
                timer = new RealmStartTimer(layer);
                layer.addActorToTop(timer);
            }
            // update returns true only when the timer activates. A fresh or stopped timer
            // therefore schedules one notification, and later packets only resync it.
            boolean timerCreated = timer.update(packet.getTime());
            if (timerCreated) {
                this.notificationProvider.onTimerStart(packet.getTime());
            }
        }
    }
}
