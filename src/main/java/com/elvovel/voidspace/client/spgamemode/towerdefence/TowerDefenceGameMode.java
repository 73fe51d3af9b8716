/*
 * Runs tower defence as a loop between a wait stage and a wave stage, driven by the game loop's
 * tick. Scene load activates the wait stage. Each tick runs the active stage and switches to its
 * successor when it force-finishes or its deactivation tick has passed. The tick also refreshes an
 * on-screen bar showing the stage name and the seconds left. Activation follows redirects, records
 * the start tick, and derives the end tick from the stage duration, where -1 means no timeout. The
 * wave stage feeds the wave and kill counters shown on the game over window.
 */
package com.elvovel.voidspace.client.spgamemode.towerdefence;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.common.StyleFactory;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.client.framework.uicomponents.H5EProgressBar;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.gui.UILayer;
import com.elvovel.voidspace.client.spgamemode.SinglePlayerGameMode;
import com.elvovel.voidspace.shared.VoidspaceSimulator;

public class TowerDefenceGameMode implements SinglePlayerGameMode {
    private final GameClient gameClient;
    private final VoidspaceSimulator simulator;
    private final TDObjectSpawner objectSpawner;
    private final TDWaitStage waitStage;
    private final TDWaveStage waveStage;

    private TDAbstractStage activeStage;
    private H5EProgressBar progressBar;
    /**
     * Simulator ticks at which the active stage started and is due to end; deactivationTick is -1
     * for a stage with no timeout.
     */
    private int activationTick;
    private int deactivationTick;

    private int waveCount = 0;
    private int killedEnemies = 0;

    public TowerDefenceGameMode(GameClient gameClient) {
        this.gameClient = gameClient;
        this.simulator = gameClient.getSimulator();

        // Created before the stages and kept hidden until the first activation.
        createProgressBar();

        this.objectSpawner = new TDObjectSpawner(simulator, gameClient);

        this.waitStage = new TDWaitStage();
        this.waveStage = new TDWaveStage(objectSpawner, simulator, this);
        // The two stages point at each other, which forms the endless wait-then-wave cycle.
        waitStage.setStage(waveStage);
        waveStage.setStage(waitStage);
    }

    private void createProgressBar() {
        UILayer uiOverlayLayer = gameClient.getGraphicsEngine().getUiOverlayLayer();
        this.progressBar = new H5EProgressBar(uiOverlayLayer) {
            @Override
            protected void syncText() {
                String name = activeStage != null ? activeStage.getName() : "Initializing...";
                // A maximum of 1 is the marker that updateProgress sets for untimed stages, so no
                // countdown is shown.
                if (getMaxValue() == 1) {
                    updateProgressText(name);
                } else {
                    // For example, at 60 ticks per second, a maximum of 600 and a value of 150
                    // give 450 / 60 = 7.5, which rounds to 8 seconds.
                    int seconds = Math.round((getMaxValue() - getValue()) / FrameworkSettings.ticksPerSecond);
                    updateProgressText(name + " (" + seconds + " sec.)");
                }
            }
        };

        progressBar.setVisible(false);
        progressBar.setOrigin(Align.center);
        progressBar.setDisplayMode(H5EProgressBar.DisplayMode.LABEL_PERCENTAGE);
        progressBar.setWidth(320);
        // Centres the 320-wide bar horizontally; scene2d's y axis grows upward, so the bar sits
        // 100 units below the top edge.
        progressBar.setX((uiOverlayLayer.getWidth() - 320) / 2);
        progressBar.setY(uiOverlayLayer.getHeight() - 100);
        uiOverlayLayer.addActorToTop(progressBar);
    }

    @Override
    public void onSceneLoaded() {
        activate(waitStage);
    }

    @Override
    public void tick() {
        // The local copy keeps this tick working on the stage it started with, even after activate
        // replaces the field.
        final TDAbstractStage activeStage = this.activeStage;
        if (activeStage == null) return;

        activeStage.tick();

        // && binds tighter than ||: the switch happens on a force finish, or on a timed stage
        // whose end tick has been reached.
        if (activeStage.isForceFinished() || deactivationTick != -1 && deactivationTick <= simulator.getCurrentTick()) {
            // The successor comes from onAfterStage; a null successor makes activate throw.
            activate(activeStage.onAfterStage());
        }

        // Runs after a possible switch, so the bar already reflects the new stage.
        updateProgress();
    }

    @Override
    public GCWindow getDeathWindow() {
        // Built fresh on each call, so the counters shown are those at the time of death.
        H5ELayer layer = gameClient.getGraphicsEngine().getDeathUILayer();

        GCWindow window = new GCWindow(layer, 500, 300, StyleFactory.INSTANCE.windowStyleClear);
        window.setShowTitleBarOnFullscreen(false);
        window.setFullscreenOnMobile(true);
        window.setCloseButtonEnabled(false);

        H5ELabel gameOverLabel = new H5ELabel(layer);
        gameOverLabel.setText("Game over");
        gameOverLabel.setFontScale(2f);

        // Spans both columns so the title sits centred over the two buttons below.
        window.add(gameOverLabel).colspan(2);
        window.row().padTop(20);

        Table table = new Table();
        table.add(new H5ELabel("Waves survived: ", layer)).left();
        table.add(new H5ELabel(waveCount + "", layer)).right();
        table.row();
        table.add(new H5ELabel("Enemies killed: ", layer)).left();
        table.add(new H5ELabel(killedEnemies + "", layer)).right();
        table.row();

        window.add(table).colspan(2);
        window.row().padTop(20);


        window.add(
                ButtonBuilder
                        .inLayer(layer)
                        .withDefaultStyle()
                        .withText("New Game")
                        .withButtonListener(gameClient.applicationManager::openSingleplayer)
                        .build()
        );
        window.add(
                ButtonBuilder
                        .inLayer(layer)
                        .withDefaultStyle()
                        .withText("Exit")
                        .withButtonListener(gameClient.applicationManager::openLogin)
                        .build()
        );
        window.row();

        return window;
    }

    private void updateProgress() {
        if (deactivationTick == -1) {
            // A full 0..1 range marks an untimed stage for syncText.
            progressBar.setRange(0, 1);
            progressBar.setValue(1);
        } else {
            // For example, a 10-second wait at 60 ticks per second gives a range of 0..600, and
            // the value counts up from 0.
            progressBar.setRange(0, deactivationTick - activationTick);
            progressBar.setValue(simulator.getCurrentTick() - activationTick);
        }
    }

    private void activate(TDAbstractStage activeStage) {
        // This is the first point at which the bar becomes visible.
        progressBar.setVisible(true);

        if (activeStage == null) throw new IllegalArgumentException("Unable to activate null stage type");

        // Follows redirects until a stage returns null; the last stage in the chain is the one
        // activated.
        TDAbstractStage result = activeStage.onStageRedirect();
        while (result != null) {
            activeStage = result;
            result = activeStage.onStageRedirect();
        }
        this.activeStage = activeStage;

        // Entry work, such as the wave stage's spawning, runs before the start tick is recorded.
        activeStage.onBeforeStage();
        activationTick = simulator.getCurrentTick();

        float duration = activeStage.getDuration();
        // A zero or negative duration leaves the stage untimed.
        if (duration > 0) {
            // For example, 10 seconds at 60 ticks per second activated at tick 1000 gives an end
            // tick of 1600.
            deactivationTick = activationTick + Math.round(FrameworkSettings.ticksPerSecond * duration);
        } else {
            deactivationTick = -1; // execution should be stopped by external event
        }
    }

    /**
     * Called by the wave stage each time it completes.
     */
    public void incWaveCount() {
        waveCount++;
    }

    /**
     * Called by the wave stage once for each enemy that disappears.
     */
    public void incKilledEnemyCount() {
        killedEnemies++;
    }
}
