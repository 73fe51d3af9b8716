/*
 * Actor that runs a countdown progress bar from server syncs. update records the remaining
 * milliseconds and the local sync time, and its first call creates the bar. Each frame, act
 * interpolates the time still remaining, sets the bar to MAXIMUM minus that value and recentres
 * the bar near the top of the layer. stop removes the bar and allows a later update to activate it
 * again.
 */
package com.elvovel.voidspace.client.realms;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EProgressBar;

public class RealmStartTimer extends Actor {
    private static final float PROGRESS_BAR_WIDTH = 320f;
    private long lastSyncTime;
    private long lastSyncValue;
    private H5EProgressBar progressBar;

    /**
     * The bar's range is 0 to 30000 ms. The value is the elapsed part, so MAXIMUM minus the value
     * is the time remaining.
     */
    private final int MAXIMUM = 30_000;
    private final H5ELayer layer;
    private boolean isActive = false;

    public RealmStartTimer(H5ELayer layer) {
        this.layer = layer;
    }

    public void stop() {
        if (!this.isActive) {
            return;
        }
        isActive = false;
        if (progressBar != null) {
            progressBar.remove();
            progressBar = null;
        }
    }

    protected void activate() {
        progressBar = new H5EProgressBar(layer) {
            @Override
            protected void syncText() {
                // A value of 12400 leaves 17600 ms, and round(17.6) shows "18 sec.". At zero or
                // below, the starting text is shown instead.
                float milliseconds = MAXIMUM - getValue();
                if (milliseconds > 0.f) {
                    int seconds = Math.round(milliseconds / 1000f);
                    updateProgressText("The game starts in " + seconds + " sec.");
                } else {
                    updateProgressText("The game is starting...");
                }
            }
        };

        progressBar.setOrigin(Align.center);
        progressBar.setDisplayMode(H5EProgressBar.DisplayMode.LABEL_PERCENTAGE);
        progressBar.setWidth(PROGRESS_BAR_WIDTH);
        progressBar.setRange(0.f, MAXIMUM);
        layer.addActorToTop(progressBar, 1);
    }

    @Override
    public void act(float delta) {
        if (progressBar == null) {
            return;
        }

        // Remaining time is the synced value minus the local time elapsed since the sync, clamped
        // at 0. For example, a sync of 20000 followed 5000 ms later gives 15000, so the bar value
        // is also 15000.
        long updatedValue =  Math.max(0L, this.lastSyncValue - (System.currentTimeMillis() - this.lastSyncTime));
        progressBar.setValue(MAXIMUM - updatedValue);
        progressBar.setX((layer.getWidth() - progressBar.getWidth()) / 2);
        progressBar.setY((layer.getHeight()) - 150f);
    }

    /**
     * Every call resyncs the countdown, but it returns true only on the call that activates an
     * inactive timer.
     */
    public boolean update(long timeLeft) {
        this.lastSyncTime = System.currentTimeMillis();
        this.lastSyncValue = timeLeft;
        if (isActive) {
            return false;
        }

        activate();
        isActive = true;
        return true;
    }
}
