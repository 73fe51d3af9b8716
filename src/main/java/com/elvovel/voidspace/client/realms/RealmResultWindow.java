/*
 * End-of-game window. It is built once with a place heading, a leaderboard list and two buttons
 * that run the caller's callbacks. openWidthDeathFade forces the UI overlay, starts the death fade
 * and schedules open after a delay. updateData rebuilds the leaderboard, the title and place text
 * and the confetti state. Closing the window runs dispose, which undoes the overlay, the fade, the
 * pending open and the confetti.
 */
package com.elvovel.voidspace.client.realms;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5EContainer;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.networking.framework.communication.packets.GameResultPacket;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.client.gui.ConfettiBackgroundActor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmResultWindow {

    /**
     * Pending delayed open. isOpen counts it as open while it is still scheduled.
     */
    private Timer.Task openTask;
    private final VoidspaceGraphicsEngine graphicsEngine;
    private final ConfettiBackgroundActor confettiBackgroundActor;

    /**
     * Remembered so that open() can show the confetti when a win arrived before the window was
     * visible.
     */
    private boolean hasWon = false;

    private final GCSimpleWindow resultWindow;
    private final H5ELabel placeLabel;
    private final RealmPlayerList playerList;

    public RealmResultWindow(H5ELayer layer,
                             VoidspaceGraphicsEngine graphicsEngine,
                             Runnable openServerSelection,
                             Runnable openRealmLogin) {

        this.graphicsEngine = graphicsEngine;
        confettiBackgroundActor = new ConfettiBackgroundActor();
        confettiBackgroundActor.setVisible(false);
        // Confetti sits at index 0 behind the other actors and stays hidden until a win is shown
        // on an open window.
        layer.addActorToTop(confettiBackgroundActor, 0);

        resultWindow = new GCSimpleWindow(layer, "gameResult", "Game Over", 0, 0, true);
        resultWindow.disableCloseButton();

        placeLabel = new H5ELabel(layer);
        placeLabel.setAlignment(Align.center);
        placeLabel.setFontScale(1.8f);
        H5ELabel textLabel = new H5ELabel(layer);
        textLabel.setText("Thank you for playing, we hope you enjoyed the game!");
        H5EContainer topContainer = new H5EContainer(layer);
        topContainer.setBackground("realm-win-panel-background");
        topContainer.addChild(placeLabel);
        topContainer.row();
        topContainer.addChild(textLabel);

        resultWindow.add(topContainer).colspan(2);
        resultWindow.row();

        playerList = new RealmPlayerList(layer);
        resultWindow.add(playerList).height(200f).grow().colspan(2);
        resultWindow.row();


        H5EButton serverSelection = ButtonBuilder.inLayer(layer)
                .withStyle("default")
                .withText("Server Selection")
                .withButtonListener(openServerSelection::run).build();
        resultWindow.add(serverSelection).align(Align.center).padTop(5f).uniform().width(200f);

        H5EButton newGame = ButtonBuilder.inLayer(layer)
                .withStyle("default")
                .withText("Play Again")
                .withButtonListener(openRealmLogin::run).build();
        resultWindow.add(newGame).align(Align.center).pad(5f).uniform().width(200f);

        resultWindow.pack();
        resultWindow.positionProportionally(0.5f, 0.5f);

        // Any close of the window runs dispose, which releases the fade, the overlay and the
        // confetti.
        resultWindow.onClose.registerHandler(this::dispose);
    }

    /**
     * Picks the suffix from the last digit, except for 11 to 13 modulo 100. For example, 1 gives
     * 1st, 22 gives 22nd, 13 gives 13th, 111 gives 111th and 104 gives 104th.
     */
    public static String ordinal(int i) {
        String[] sufixes = new String[]{"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        switch (i % 100) {
            case 11:
            case 12:
            case 13:
                return i + "th";
            default:
                return i + sufixes[i % 10];

        }
    }

    /**
     * Cancels the scheduled open first, so a direct open and the timed open do not both run.
     */
    public void open() {
        cancelOpenTask();
        resultWindow.open();
        confettiBackgroundActor.setVisible(hasWon);
        graphicsEngine.getUiOverlayLayer().setVisible(true);
    }

    protected void cancelOpenTask() {
        if (openTask != null) {
            if (openTask.isScheduled()) {
                openTask.cancel();
            }
            openTask = null;
        }
    }

    /**
     * Alive players come first, unnumbered. Eliminated players follow in reversed list order and
     * are numbered from alive count + 1. With alive [A] and eliminated [D, C], the reversed list
     * gives "2. C" and "3. D", and if the packet's place is 3 the second becomes "3. D (you)".
     */
    public void updateData(GameResultPacket packet) {

        List<String> leaderBoard = new ArrayList<>(packet.getPlayersAlive());
        Collections.reverse(packet.getPlayersEliminated());
        for (String playerName : packet.getPlayersEliminated()) {
            int place = leaderBoard.size() + 1;
            leaderBoard.add(place + ". " + playerName + (place == packet.getPlace() ? " (you)" : ""));
        }

        // Rows are matched by their full text, and a row's text includes its number and the
        // "(you)" marker. Clearing first forces every row to be re-added in leaderboard order
        // rather than appended after survivors.
        playerList.setPlayers(Collections.emptyList());
        playerList.setPlayers(leaderBoard);


        // Confetti is shown now only if the window is already open. Otherwise open() shows it from
        // hasWon.
        if (packet.getPlace() == 1) {
            hasWon = true;
            resultWindow.setTitle("Congratulations!");
            placeLabel.setText("You won!");
            if (resultWindow.isOpen()) {
                confettiBackgroundActor.setVisible(true);
            }
        } else {
            hasWon = false;
            resultWindow.setTitle("Game Over");
            placeLabel.setText("You took " + RealmResultWindow.ordinal(packet.getPlace()) + " place");
            confettiBackgroundActor.setVisible(false);
        }
    }

    /**
     * The delay is in seconds, as libGDX Timer uses. The fade is started only if one is not
     * already running, and any earlier pending open is replaced.
     */
    public void openWidthDeathFade(int delay) {
        graphicsEngine.setForceDisplayUiOverlay(true);
        cancelOpenTask();

        if (!graphicsEngine.isDeathFade()) {
            graphicsEngine.startDeathFadeout();
        }

        openTask = Timer.instance().scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                open();
            }
        }, delay);
    }

    public boolean isOpen() {
        return resultWindow.isOpen() || (openTask != null && openTask.isScheduled());
    }

    public void close() {
        resultWindow.close();
    }

    /**
     * Turns the forced overlay off, cancels the pending open, closes the window if it is open,
     * removes the fade and the confetti, and hides the overlay layer.
     */
    public void dispose() {
        graphicsEngine.setForceDisplayUiOverlay(false);
        cancelOpenTask();
        if (resultWindow.isOpen()) {
            resultWindow.close();
        }
        if (graphicsEngine.isDeathFade()) {
            graphicsEngine.removeDeathFadeout();
        }
        confettiBackgroundActor.remove();
        graphicsEngine.getUiOverlayLayer().setVisible(false);
    }
}
