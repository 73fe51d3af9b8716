/*
 * Animates zoom changes by splitting a total zoom factor into 16 equal multiplicative steps and
 * applying them from onBeforeDraw, one step per 20 ms of elapsed time. zoom and zoomTo only set
 * the step factor, step count and start time; onBeforeDraw applies whole steps through applyZoom.
 * applyZoom and getZoom are left to subclasses.
 */
package com.elvovel.voidspace.client.controls;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.TextBuilder;

public abstract class BaseZoomHandler {

    public static final float DEFAULT_ZOOM_FACTOR = 1.2f;

    private static final int ZOOM_ANIMATION_STEPS = 16;
    private static final int ZOOM_ANIMATION_STEP_MS = 20;

    private final Logger log = Logger.getLogger(ZoomHandler.class);

    /**
     * Shared by the setup methods and onBeforeDraw; stepZoomFactor raised to stepsLeft is the
     * factor still waiting to be applied.
     */
    private float stepZoomFactor = 1;
    private int stepsLeft = 0;
    private long lastDrawMillis = 0;


    /**
     * Steps not yet applied are folded into the new total, so quick repeated zooms add up.
     * Example: power 1 with no animation running gives 1.2 * 1^0 = 1.2 and a step factor of
     * 1.2^(1/16), about 1.0115.
     */
    public void zoom(float power) {
        TextBuilder msg = new TextBuilder();
        msg.appendLine("New zoom action requested; power=" + power);

        msg.appendLine("Power value capped: " + power);

        //Calculate new zoom factor
        float newZoomFactor = UPMath.pow(DEFAULT_ZOOM_FACTOR, power);

        //Calculate base zoom factor, after N steps
        float baseZoomFactor = UPMath.pow(stepZoomFactor, stepsLeft);

        //Calculate total zoom factor
        float totalZoomFactor = baseZoomFactor * newZoomFactor;

        //Calculate the step factor
        stepsLeft = ZOOM_ANIMATION_STEPS;
        stepZoomFactor = UPMath.pow(totalZoomFactor, (1.0f / (float) stepsLeft));
        lastDrawMillis = System.currentTimeMillis();

        msg.appendLine("Zoom factor: base=" + Dev.readable(baseZoomFactor) + ", new=" + Dev.readable(newZoomFactor) + ", total=" + Dev.readable(totalZoomFactor));
        msg.appendLine("Steps to process: " + stepsLeft + ", zoom factor per step: " + Dev.readable(stepZoomFactor));
        log.debug(msg.toString());
    }

    /**
     * Unlike zoom, this discards steps not yet applied. Example: getZoom() 2 and dest 1 give a
     * total of 2 and a step of 2^(1/16), about 1.044; the factors passed to applyZoom then
     * multiply to 1/2.
     */
    public void zoomTo(float dest) {
        TextBuilder msg = new TextBuilder();
        msg.appendLine("New zoom action requested; destination=" + dest);

        //Calculate total zoom factor
        float totalZoomFactor = (getZoom() / dest);

        //Calculate the step factor
        stepsLeft = ZOOM_ANIMATION_STEPS;
        stepZoomFactor = UPMath.pow(totalZoomFactor, (1.0f / (float) stepsLeft));
        lastDrawMillis = System.currentTimeMillis();

        msg.appendLine("Steps to process: " + stepsLeft + ", zoom factor per step: " + Dev.readable(stepZoomFactor));
        log.debug(msg.toString());
    }

    public void onBeforeDraw() {
        if (stepsLeft <= 0) return;

        long timeSinceLastDraw = System.currentTimeMillis() - lastDrawMillis;

        // Under 20 ms since the last applied step leaves the clock untouched, so time keeps adding
        // up toward the next step.
        if (timeSinceLastDraw < ZOOM_ANIMATION_STEP_MS) return;

        // Example: 50 ms elapsed gives 2 steps, capped at stepsLeft; the leftover 10 ms is dropped
        // because the clock is reset below.
        int steps = (int) timeSinceLastDraw / ZOOM_ANIMATION_STEP_MS;
        steps = UPMath.capMax(steps, stepsLeft);

        float zoomFactor = UPMath.pow(this.stepZoomFactor, steps);

        // The reciprocal is passed, so the factors applied over a full animation multiply to one
        // over the total factor.
        applyZoom(1.0f / zoomFactor);
        this.stepsLeft -= steps;
        this.lastDrawMillis = System.currentTimeMillis();

        log.debug("onBeforeDraw() - steps left: " + stepsLeft + ", steps applied: " + steps + ", zoom factor: " + Dev.readable(zoomFactor));
    }

    protected abstract void applyZoom(float factor);

    protected abstract float getZoom();
}
