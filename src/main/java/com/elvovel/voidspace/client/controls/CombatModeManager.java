/*
 * Runs a mouse-driven combat mode in which holding the right button steers the controlled object
 * toward the pointer. The input listener starts the mode on right press, moves the target while
 * dragging and stops it on release. updateCombatModeRotation, called repeatedly, sends rotation
 * events through network event triggers, throttled by tick count and pointer movement.
 * stopCombatMode only flags the stop, and the next update sends the stop event and a false combat
 * flag. updateCombatModeFromSimulation lines local state up with the simulation, and setupTriggers
 * rebuilds the triggers when the controlled object or local character changes.
 */
package com.elvovel.voidspace.client.controls;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Pools;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.types.NetworkEventTrigger1Args;
import com.elvovel.networking.framework.types.RunningNetworkEventTrigger1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.ClientConfiguration;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.shared.aspects.EngineAspect;

public class CombatModeManager {
    /**
     * Compared, squared, against the change in target offset, in screen pixels from the viewport
     * center.
     */
    private static final float MIN_DISTANCE_BEFORE_NEW_EVENT = 10f;
    /**
     * Minimum simulator ticks between rotation events, waived after a simulator clear.
     */
    private static final long MIN_TICKS_BEFORE_NEW_EVENT = 10L;

    private final Logger log = Logger.getLogger(this.getClass());

    private final GameControls gameControls;
    private final VoidspaceGraphicsEngine engine;
    private final GameClient gameClient;

    private boolean inCombatMode = false;
    private boolean fireRotationStop = false;
    private final CombatModeManager.CombatModeInputListener inputListener;

    /**
     * Last target offset actually sent; desiredRotation holds the latest one from input, and the
     * two only match right after an event goes out.
     */
    private final Vector2 prevRotation = new Vector2();
    private final Vector2 desiredRotation = new Vector2();

    /**
     * Tick and clear count at the last sent event, read by the throttle in
     * updateCombatModeRotation.
     */
    private long lastEventFiredTick = 0;
    private int lastClearNum = 0;

    /**
     * Both triggers are built lazily by setupTriggers and stay null until a controlled object
     * exists.
     */
    private NetworkEventTrigger1Args<Boolean> combatModeUpdateTrigger;
    private RunningNetworkEventTrigger1Args<Float> mouseRotationModeTrigger;

    public CombatModeManager(GameControls gameControls) {
        this.inputListener = new CombatModeManager.CombatModeInputListener();
        this.gameControls = gameControls;
        this.engine = gameControls.engine;
        this.gameClient = gameControls.gameClient;
    }

    public void addCombatModeInputListener(H5ELayer... inputLayers) {
        for (H5ELayer inputLayer : inputLayers) {
            inputLayer.addListener(this.inputListener);
        }
    }

    /**
     * If the simulation reports combat that was not started locally, the mode is stopped, which
     * queues a false combat flag for the next update; controls stay on only when both agree.
     */
    public void updateCombatModeFromSimulation(boolean inCombatMode) {
        if (inCombatMode) {
            if (this.inCombatMode) {
                gameControls.toggleCombatControls(true);
            } else {
                stopCombatMode();
            }
        } else {
            // If we're not in combat anymore, make sure combat mode is stopped
            stopCombatMode();
        }
    }

    public void updateCombatModeRotation() {
        if (mouseRotationModeTrigger == null)
            return;

        // Example: last event at tick 100 and no clear since, ticks 101 to 109 return early and
        // tick 110 may send.
        long currentTick = this.gameClient.getSimulator().getCurrentTick();
        int simulatorNumClears = this.gameClient.getSimulator().getNumClears();

        // Don't fire events too often (unless a clear happened)
        if (currentTick < lastEventFiredTick + MIN_TICKS_BEFORE_NEW_EVENT && lastClearNum == simulatorNumClears)
            return;

        if (this.inCombatMode) {

            // A pooled temporary holds the difference so desiredRotation is not changed; the
            // finally block returns it to the pool even if the math throws.
            Vector2 rotationCopy = Pools.obtain(Vector2.class);
            float len2;

            try {
                rotationCopy.set(this.desiredRotation.x, this.desiredRotation.y);
                len2 = rotationCopy.sub(this.prevRotation).len2();
            } finally {
                Pools.free(rotationCopy);
            }

            // Example: from (0,0), a target at (6,8) has len2 100 and is sent; (6,7) has len2 85
            // and is skipped.
            if (len2 < MIN_DISTANCE_BEFORE_NEW_EVENT * MIN_DISTANCE_BEFORE_NEW_EVENT)
                return;

            // Returns without touching the throttle state when no controlled object exists, so the
            // next call tries again.
            if (!setupTriggers()) return;

            // Sends the negated libGDX angle in degrees: a pointer straight above the center gives
            // offset (0,-100), angle 270, and sends -270.
            mouseRotationModeTrigger.startEvent(-this.desiredRotation.angle());
            lastEventFiredTick = currentTick;
            lastClearNum = simulatorNumClears;

            this.prevRotation.set(this.desiredRotation.x, this.desiredRotation.y);
        } else if (this.fireRotationStop) {
            log.info("updateCombatModeRotation -> fireRotationStop");

            // The stop is sent only once triggers exist; the flag stays set until then, so later
            // calls retry it.
            if (!setupTriggers()) return;
            mouseRotationModeTrigger.stopEvent(0.0F);
            combatModeUpdateTrigger.fireEvent(false);
            this.fireRotationStop = false;

            lastEventFiredTick = currentTick;
        }
    }

    /**
     * Converts in place, first to y-down screen coordinates, then to an offset from the viewport's
     * screen center; the passed vector is changed and returned.
     */
    public Vector2 stageToPlayerCoordinates(Vector2 coords, Stage stage) {
        stage.stageToScreenCoordinates(coords);
        coords.sub(engine.getGameViewport().getScreenWidth() / 2.0F, engine.getGameViewport().getScreenHeight() / 2.0F);
        return coords;
    }

    private void startCombatMode(InputEvent event, float x, float y) {
        Stage stage = event.getStage();
        startCombatMode(x, y, stage);
    }

    public void startCombatMode(float x, float y, Stage stage) {
        log.info("startCombatMode");

        // Entering combat mode switches viewport rotation off when it is on.
        if (this.engine.isRotationMode()) {
            ClientConfiguration.getInstance().toggleViewportRotation();
        }

        // Without a controlled object nothing is started, and inCombatMode stays false.
        if (!setupTriggers())
            return;

        desiredRotation.set(x, y);
        stageToPlayerCoordinates(desiredRotation, stage);

        mouseRotationModeTrigger.startEvent(-desiredRotation.angle());
        combatModeUpdateTrigger.fireEvent(true);
        gameControls.toggleCombatControls(true);
        inCombatMode = true;

    }

    /**
     * Only moves the target; sending still happens in updateCombatModeRotation.
     */
    public void setTarget(float x, float y, Stage stage) {
        desiredRotation.set(x, y);
        stageToPlayerCoordinates(desiredRotation, stage);
    }

    /**
     * Sends nothing itself; fireRotationStop makes the next updateCombatModeRotation send the
     * rotation stop and the false combat flag.
     */
    public void stopCombatMode() {
        log.info("stopCombatMode");

        gameControls.toggleCombatControls(false);
        inCombatMode = false;
        fireRotationStop = true;
    }

    protected boolean setupTriggers() {
        UPObjectReference currentControlObject = this.gameClient.getSimulator().getLocalControlledObject();
        if (currentControlObject == null)
            return false;

        // The rotation trigger targets the controlled object and the combat trigger the local
        // character's object; each is rebuilt only when its target changed.
        if (mouseRotationModeTrigger == null || !mouseRotationModeTrigger.target.equals(currentControlObject)) {
            Simulator simulator = gameClient.getSimulator();
            mouseRotationModeTrigger = new RunningNetworkEventTrigger1Args<>(
                    simulator,
                    currentControlObject,
                    EngineAspect.EVENTTYPE_InputTargetRotation
            );
        }

        UPAspectReference<CharacterAspect> currentCharacter = this.gameClient.getSimulator().getLocalCharacterAspect();
        if (combatModeUpdateTrigger == null || !combatModeUpdateTrigger.target.equals(currentCharacter.getObjectReference()))
            combatModeUpdateTrigger = new NetworkEventTrigger1Args<>(
                    this.gameClient.getSimulator(),
                    currentCharacter.getObjectReference(),
                    CharacterAspect.EVENTTYPE_SetCombatMode);
        return true;
    }

    private class CombatModeInputListener extends InputListener {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // While on-screen controls are visible, this listener ignores pointer input.
            if (CombatModeManager.this.gameClient.getGameUI().isOnScreenControlsVisible())
                return false;

            // Returning true consumes the right press, which in libGDX also routes that touch's
            // drag and release to this listener.
            if (button == Input.Buttons.RIGHT) {
                CombatModeManager.this.startCombatMode(event, x, y);
                return true;
            }
            //Don't consume event
            return false;
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            if (CombatModeManager.this.gameClient.getGameUI().isOnScreenControlsVisible())
                return;

            if (CombatModeManager.this.inCombatMode) {
                CombatModeManager.this.desiredRotation.set(x, y);
                CombatModeManager.this.stageToPlayerCoordinates(CombatModeManager.this.desiredRotation, event.getStage());
            }
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            if (CombatModeManager.this.gameClient.getGameUI().isOnScreenControlsVisible())
                return;

            // Only a right-button release ends the mode.
            if (button == Input.Buttons.RIGHT) {
                if (CombatModeManager.this.inCombatMode) {
                    CombatModeManager.this.stopCombatMode();
                }
            }
        }
    }
}
