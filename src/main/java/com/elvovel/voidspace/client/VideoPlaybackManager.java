/*
 * Drives a full-screen video through a PlatformVideoPlayer as a four-state cycle. drawFadeOut
 * moves the OPENING and CLOSING states forward over time, and renderVideo draws the video while it
 * runs. Two timestamps drive the timing: statusChange times the black overlay fades, and
 * fadeOutStart times how long the skip button stays visible after a touch or gamepad press. The
 * player's finish and error callbacks and the gamepad skip all lead to CLOSING. CLOSING fades out
 * into CLOSED, which unmutes music and fires onClosed.
 */
package com.elvovel.voidspace.client;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerAdapter;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.gamecomponents.client.dialogs.login.GCGenericErrorWindow;
import com.elvovel.gamecomponents.client.tutorial.visualization.animations.EasedAnimation;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.MasterInputProcessor;
import com.elvovel.html5engine.client.framework.inputs.H5EGamePad;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.shared.GenericEvent;
import com.elvovel.voidspace.client.video.PlatformVideoPlayer;
import com.elvovel.voidspace.shared.services.ClientMusicService;

import java.io.FileNotFoundException;
import java.util.Objects;

/**
 * This is a class responsible for playing back custom videos through a {@link PlatformVideoPlayer}.
 *
 * Normally, the process goes like this:
 * 1) {@link #play(H5ELayer, FileHandle)} sets the internal state to {@link VideoSurfaceStatus#OPENING}.
 * 2) {@link #drawFadeOut()} renders a "fade in" effect.
 * 3) When {@link #setStatus(VideoSurfaceStatus)} is called with {@link VideoSurfaceStatus#OPENED} argument,
 * the player surface is opened and the media clip is played back.
 * 4) {@link #renderVideo()} renders the video and fades out the Skip button after it was last touched.
 * 5) When the video has ended either because of it finishing, user pressing the skip button, or an error occurring,
 * we set the internal state to {@link VideoSurfaceStatus#CLOSING}.
 * 6) {@link #drawFadeOut()} performs the "fade out" effect.
 * 7) {@link #setStatus(VideoSurfaceStatus)} is called with {@link VideoSurfaceStatus#CLOSED} argument, which causes
 * this class to fire the {@link #onClosed} event.
 */
public class VideoPlaybackManager {

    private static final Logger log = Logger.getLogger(VideoPlaybackManager.class);
    /**
     * Each overlay fade lasts its own constant in milliseconds; after a touch the skip button
     * stays fully visible for BUTTON_STAY_TIME, then fades over BUTTON_FADE_OUT_TIME.
     */
    private static final int FADE_IN_TIME = 1000;
    private static final int FADE_OUT_TIME = 1000;
    private static final int BUTTON_FADE_OUT_TIME = 1000;
    private static final int BUTTON_STAY_TIME = 1000;

    private final PlatformVideoPlayer player;

    /**
     * Created on the first drawFadeOut call and reused on later frames.
     */
    private ShapeRenderer renderer = null;

    /**
     * Time of the last surface touch; CLOSING sets it to 0 so renderVideo sees a huge elapsed time
     * and computes opacity 0.
     */
    private long fadeOutStart = System.currentTimeMillis();

    private VideoSurfaceStatus status;
    /**
     * Set by every setStatus call; drawFadeOut measures fade progress from it.
     */
    private long statusChange;

    private FileHandle mediaClip;
    private H5ELayer errorLayer;
    /**
     * Last opacity sent to the player; the gamepad handler also reads it to decide whether A
     * reveals or skips.
     */
    private float lastOpacity;


    private final ControllerAdapter adapter = new ControllerAdapter() {
        @Override
        public boolean buttonDown(Controller controller, int buttonIndex) {
            if (buttonIndex == H5EGamePad.FACE_BUTTON_A) {
                // A press while the button is at half opacity or less only reveals it by
                // restarting its timer; a press while it is more visible skips the video and
                // unregisters this listener, so skipping a hidden button takes two presses.
                if (lastOpacity <= .5f) {
                    onSurfaceTouched();
                } else {
                    log.info("[Video] Video finished");
                    setStatus(VideoSurfaceStatus.CLOSING);
                    Controllers.removeListener(this);
                }
            }

            return super.buttonDown(controller, buttonIndex);
        }
    };
    /**
     * Fired each time the status becomes CLOSED.
     */
    public final GenericEvent.GenericEvent0Args onClosed = new GenericEvent.GenericEvent0Args();

    public VideoSurfaceStatus getStatus() {
        return status;
    }

    public enum VideoSurfaceStatus {
        CLOSED,
        OPENING,
        OPENED,
        CLOSING
    }

    public VideoPlaybackManager(PlatformVideoPlayer player) {
        this.player = player;
    }

    /**
     * Any status other than OPENING takes the fade-out branch. Example: 1200 ms after OPENING
     * began, timePassed exceeds FADE_IN_TIME, so the status moves to OPENED, which opens the
     * surface, and this frame draws the overlay at alpha 1.
     */
    public void drawFadeOut() {
        long timePassed = System.currentTimeMillis() - statusChange;

        float alpha;
        if (status == VideoSurfaceStatus.OPENING) {
            if (timePassed > FADE_IN_TIME) {
                setStatus(VideoSurfaceStatus.OPENED);
                alpha = 1.0f;
            } else {
                alpha = EasedAnimation.quadOutEasing(timePassed, 1, FADE_IN_TIME);
            }
        } else {
            if (timePassed > FADE_OUT_TIME) {
                setStatus(VideoSurfaceStatus.CLOSED);
                alpha = 0.0f;
            } else {
                alpha = (1 + EasedAnimation.quadOutEasing(timePassed, -1, FADE_OUT_TIME));
            }
        }

        if (renderer == null) {
            renderer = new ShapeRenderer();
            renderer.setColor(0, 0, 0, 1);
        }

        // Blending is on only around the overlay so the translucent black mixes with what lies
        // beneath.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        renderer.getColor().a = alpha;
        renderer.begin(ShapeRenderer.ShapeType.Filled);
        // The rectangle spans the full Gdx.graphics width and height.
        renderer.rect(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        renderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    public void play(H5ELayer errorLayer, FileHandle mediaClip) {
        // Ignored while a cycle is under way; a null status means nothing has played yet.
        if (status != null && status != VideoSurfaceStatus.CLOSED)
            return;

        if (!player.isSupported()) {
            return;
        }

        setStatus(VideoSurfaceStatus.OPENING);

        // Setting -1 makes setButtonOpacity(0) pass its equality check, so the player is told to
        // hide the button.
        lastOpacity = -1;
        setButtonOpacity(0);
        // The contains check keeps repeat plays from registering the adapter twice.
        if (!Controllers.getListeners().contains(adapter, false)) {
            Controllers.addListener(adapter);
        }

        InputProcessor playerInputProcessor = player.getInputProcessor();
        // Falls back to NO_OP_PROCESSOR so a processor is always registered at VIDEO_PRIORITY.
        if (playerInputProcessor == null) {
            playerInputProcessor = MasterInputProcessor.NO_OP_PROCESSOR;
        }

        MasterInputProcessor.INSTANCE.addProcessor(VoidspaceApplicationManager.VIDEO_PRIORITY, playerInputProcessor);

        // Music stays muted until the status reaches CLOSED.
        ClientMusicService.setTempMute(true);

        // These are stored after setStatus(OPENING), which does not read them; OPENED playback and
        // error reporting use them later.
        this.mediaClip = mediaClip;
        this.errorLayer = errorLayer;
    }

    private void setStatus(VideoSurfaceStatus status) {
        this.status = status;
        statusChange = System.currentTimeMillis();
        if (status == VideoSurfaceStatus.CLOSED) {
            mediaClip = null;
            ClientMusicService.setTempMute(false);
            onClosed.fire();
        } else if (status == VideoSurfaceStatus.OPENED) {
            // Playback of mediaClip is wrapped in runMediaCallback and handed to openSurface, not
            // started here.
            final Callable0Args runMediaCallback = () -> player.play(
                    mediaClip,
                    () -> log.info("[Video] Playing video..."),
                    () -> {
                        log.info("[Video] Video finished");
                        setStatus(VideoSurfaceStatus.CLOSING);
                    },
                    error -> {
                        // onPlaybackError runs before setStatus(CLOSING), because CLOSING clears
                        // errorLayer and the error could no longer be shown.
                        onPlaybackError(error);
                        log.error("Unable to start playback", error);
                        setStatus(VideoSurfaceStatus.CLOSING);
                    });

            // The player is sized to the current screen before the surface opens.
            player.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            player.openSurface(
                    runMediaCallback,
                    this::onSurfaceTouched,
                    error -> {
                        onPlaybackError(error);
                        log.error("Unable to open surface", error);
                        setStatus(VideoSurfaceStatus.CLOSING);
                    }
            );

        } else if (status == VideoSurfaceStatus.CLOSING) {
            // Clearing errorLayer stops later errors in this cycle from being reported, and
            // fadeOutStart 0 hides the skip button.
            errorLayer = null;
            fadeOutStart = 0;
            player.closeSurface();
        }
    }

    private void onPlaybackError(Throwable ex) {
        // The layer is null if none was given, or if this cycle already reported an error or
        // reached CLOSING.
        if (errorLayer == null) {
            log.warn("Unable to report error: error layer is null");
            return;
        }

        final GCGenericErrorWindow window = new GCGenericErrorWindow(errorLayer);
        window.addH1("Unable to play intro video.");
        window.row();
        // A missing file gets a short message; any other error shows its toString.
        if (ex instanceof FileNotFoundException) {
            window.addH2("Unable to find media file.");
        } else {
            window.addH2("Internal error occurred:");
            window.add(ex.toString());
        }

        window.addEmptyLine(30);
        H5EButton actor = window.addMediumButton("Okay").getActor();
        Objects.requireNonNull(window);
        actor.addButtonListener(window::close);

        window.open();
        // Cleared so that at most one error window opens per cycle.
        errorLayer = null;
    }

    private void onSurfaceTouched() {
        fadeOutStart = System.currentTimeMillis();
    }

    /**
     * Example: 1500 ms after a touch, timePassed is between 1000 and 2000, so the opacity eases
     * down over the 500 ms past BUTTON_STAY_TIME; at 2500 ms it is 0.
     */
    public void renderVideo() {
        long timePassed = System.currentTimeMillis() - fadeOutStart;
        float opacity;

        if (timePassed < BUTTON_STAY_TIME) {
            opacity = 1;
        } else if (timePassed > BUTTON_STAY_TIME + BUTTON_FADE_OUT_TIME) {
            opacity = 0;
        } else {
            opacity = 1 + EasedAnimation.quadInOutEasing(timePassed - BUTTON_STAY_TIME, -1, BUTTON_FADE_OUT_TIME);
        }

        setButtonOpacity(opacity);

        player.render();
    }


    private void setButtonOpacity(float value) {
        // Unchanged values are not sent, so the player is called only when opacity changes.
        if (lastOpacity == value)
            return;

        lastOpacity = value;
        player.setSkipButtonOpacity(lastOpacity);
    }


    public void resize(int width, int height) {
        // Resizes are ignored outside OPENED; the move to OPENED sizes the player itself.
        if (status != VideoSurfaceStatus.OPENED)
            return;

        player.resize(width, height);
    }

    public void setEngine(H5EEngine loginGraphicsEngine) {
        player.setEngine(loginGraphicsEngine);
    }
}
