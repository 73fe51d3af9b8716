/*
 * Runs a timed stress test that fills the layer with rotating explosion sprites, steers their
 * number toward about 50 fps, and then reports a sprite budget to the engine. runTest shows the
 * label, loading screen and cancel button and adds 5000 sprites. doTick must then be called
 * repeatedly, and it does nothing until runTest has run. Sprites sit in a deque and the oldest are
 * removed first. When the test times out or is cancelled, endGraphicsTest is called and every
 * sprite is removed; a cancel reports -1.
 */
package com.elvovel.voidspace.client.gui.layers;

import com.elvovel.gamecomponents.client.GraphicsTestLoadingScreen;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ESimpleAnimationBehaviour;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;

import java.util.ArrayDeque;

public class GraphicsTestLayer extends H5ELayer {

    private long lastTime;
    private GraphicsTestLoadingScreen loadingScreen;
    private long startTime;
    /**
     * The duration is in seconds and is multiplied by 1000 before it is compared with the elapsed
     * milliseconds.
     */
    private final int duration = 10; //10 seconds
    private final String spriteName = "images/explosion/explosion_10017";
    private final int minorIncrase = 250;
    private final int majorIncrease = 1000;
    private final int minorDecrase = 250;
    private final int majorDecrease = 1000;
    /**
     * This is the time in milliseconds between adjustment steps. Every branch of increase and
     * decrease sets it to 1000.
     */
    private int interval = 1000;
    private final int startParticles = 5000;
    /**
     * Holds the sprite count of the sample whose fps came closest to 50.
     */
    private int maxSpriteCount = 100;
    /**
     * This is the smallest squared fps distance from 50 seen so far. Starting at 25 means that
     * only samples within 5 fps of 50 record a count.
     */
    private float shortestDiff = 25;
    private float lastFps = 0;
    private float lastSpriteCount = 0;
    private boolean isRunning = false;
    /**
     * Flips on each step, so direct steps take turns with slope-based steps.
     */
    private boolean alternator = true;

    private final ArrayDeque<H5ESprite> particles;
    private final H5ELabel label;
    private final H5EButton cancelButton;

    public GraphicsTestLayer(final H5EEngine engine) {
        super(engine, "Graphics-Test", engine.getUiViewport());
        setVisible(false);
        particles = new ArrayDeque<>(20000);

        label = new H5ELabel("Graphics Test Running...", this);
        cancelButton = ButtonBuilder.inLayer(this).withDefaultStyle().withText("Cancel").build();
        // A cancel stops doTick, reports -1 instead of a budget, and clears every sprite.
        cancelButton.addButtonListener(() -> {
            isRunning = false;
            ((VoidspaceGraphicsEngine) engine).endGraphicsTest(-1);
            setPraticles(0);
        });
    }

    public void runTest() {
        isRunning = true;
        startTime = System.currentTimeMillis();
        lastFps = (float) engine.getFps();
        // This matches the 5000 starting sprites added at the end of runTest.
        lastSpriteCount = 5000;
        addActor(label);
        label.setX(engine.getWidth() / 2f - label.getWidth() / 2);
        label.setY(engine.getHeight() / 2f - label.getHeight());
        label.toFront();
        loadingScreen = new GraphicsTestLoadingScreen(engine, duration);
        addActor(loadingScreen.getBackground());
        addActor(loadingScreen.getLoadingBar());
        addActor(loadingScreen.getLoadingBackground());
        addActor(cancelButton);
        cancelButton.setX(engine.getWidth() / 2f - cancelButton.getWidth() / 2);
        cancelButton.setY(engine.getHeight() / 2f - 100);
        cancelButton.toFront();
        addSprites(startParticles);
    }

    public void doTick() {
        if (!isRunning) {
            return;
        }

        if (System.currentTimeMillis() - startTime > duration * 1000) {
            isRunning = false;
            int result;
            // When the best count and the current count are within 2000 of each other, the result
            // is 70% of their average. For example, 6000 and 7000 give 6500 * 0.7 = 4550.
            // Otherwise the result is 70% of the current count.
            if (Math.abs(maxSpriteCount - particles.size()) < 2000) {
                result = (int) (((maxSpriteCount + particles.size()) / 2) * 0.7f);
            } else {
                result = (int) (particles.size() * 0.7f);
            }

            ((VoidspaceGraphicsEngine) engine).endGraphicsTest(result);
            setPraticles(0);
            return;
        }

        // lastTime starts at 0, so the first step runs at once. Only the direct branch updates
        // lastTime, so the slope step that follows it runs on the very next tick.
        if ((System.currentTimeMillis() - lastTime) > interval) {
            loadingScreen.render();
            addActor(loadingScreen.getLoadingBar());
            addActor(loadingScreen.getLoadingBackground());

            float fps = (float) engine.getFps();
            if (alternator) {
                alternator = false;
                lastTime = System.currentTimeMillis();
                lastSpriteCount = particles.size();
                // The distance is squared, so 47 fps gives 9, which is below 25 and records the
                // current count.
                float diff = (50 - fps)*(50 - fps);
                if(diff < shortestDiff) {
                    shortestDiff = diff;
                    maxSpriteCount = particles.size();
                }
                if (fps > 50) {
                    increase(fps);
                } else {
                    decrease(fps);
                }
            } else {
                alternator = true;
                // calculateDiff returns 0 only when fps has not risen by at least 1 since the last
                // sample. In that case a direct step is used instead.
                if (calculateDiff() == 0) {
                    if (fps > 50) {
                        increase(fps);
                    } else {
                        decrease(fps);
                    }
                }
            }

            // fps is sampled again after the step and becomes the base for the next slope step.
            lastFps = (float) engine.getFps();
        }
    }


    /**
     * Estimates how many sprites cost one frame per second from the change since the last sample,
     * then jumps the count toward 50 fps. For example, fps going from 38 to 40 while sprites went
     * from 5000 to 6000 gives 500 per fps. Then (50 - 40) * 500 = 5000 is clamped to 2000, so the
     * target is 4000.
     */
    private int calculateDiff() {
        float fps = (float) engine.getFps();

        final float fpsDiff = fps - lastFps;

        // This catches drops and zero change, which also keeps the division below from using zero.
        if (fpsDiff < 1) {
            return 0;
        }

        float particleDiff = (float) particles.size() - lastSpriteCount;
        lastSpriteCount = particles.size();

        float spritesPerFrame = Math.abs(particleDiff / fpsDiff);
        float delta = (50 - fps) * spritesPerFrame;

        if (delta > 2000) {
            delta = 2000;
        }
        if (delta < -2000) {
            delta = -2000;
        }

        float targetDelta = particles.size() - delta;
        // A target below 1 is raised to 100 so that the layer never empties.
        if(targetDelta < 1) {
            targetDelta = 100;
        }
        setPraticles((int) targetDelta);

        return particles.size();
    }

    private void increase(float fps) {
        // Above 55 fps, 1000 sprites are added. Above 50 and up to 55, 250 are added.
        if (fps > 55) {
            addSprites(majorIncrease);
            interval = majorIncrease;
        } else {
            addSprites(minorIncrase);
            interval = majorIncrease;
        }
    }

    private void decrease(float fps) {
        // Below 45 fps, 1000 sprites are removed, and from 45 up to 50, 250 are removed. Exactly
        // 50 fps removes none.
        if (fps < 45) {
            removeSprites(majorDecrease);
            interval = majorDecrease;
        } else if (fps < 50) {
            removeSprites(minorDecrase);
            interval = majorDecrease;
        }
        if(particles.size() < 1)        //We don't want zero particles ever
            setPraticles(100);
    }

    private void addSprites(final int num) {
        // Every sprite is placed at half the screen width and height.
        int viewportHeight = getViewport().getScreenHeight() / 2;
        int viewportWidth = getViewport().getScreenWidth() / 2;
        for (int i = 0; i < num; i++) {
            final H5ESprite sprite = new H5ESprite(this, spriteName);
            sprite.addTo(this);
            sprite.setY(viewportHeight);
            sprite.setX(viewportWidth);
            final H5ESimpleAnimationBehaviour behaviour = new H5ESimpleAnimationBehaviour(sprite);
            behaviour.setRotationSpeed((FrameworkSettings.secondsPerTick * 10));
            particles.add(sprite);
        }
        label.toFront();
    }

    private void removeSprites(int num) {
        // The count is clamped so that removal stops when the deque is empty.
        if(num > particles.size())
            num = particles.size();
        
        for (int i = 0; i < num; i++) {
            particles.getFirst().remove();
            particles.removeFirst();
        }
        label.toFront();
    }

    private void setPraticles(int mySize) {
        // A negative difference adds sprites. For example, 300 sprites with a target of 500 gives
        // -200, so 200 are added.
        int num = particles.size()-mySize;
        if (num < 0) {
            addSprites(num * -1);
        } else {
            removeSprites(num);
        }
        label.toFront();
    }
}
