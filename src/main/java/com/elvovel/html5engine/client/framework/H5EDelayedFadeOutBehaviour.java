/*
 * Fades an element's alpha from 1 to 0 over a period that starts after a delay, advanced by act
 * calls each frame. start shows the element and resets the clock. show and hide set alpha directly
 * and stop any fade in progress.
 */
package com.elvovel.html5engine.client.framework;

public class H5EDelayedFadeOutBehaviour extends H5EBehaviour {

    private float delay;
    private float period;
    private float time;
    private boolean started = false;

    public <T extends H5EGraphicElement> H5EDelayedFadeOutBehaviour(final T element) {
        super(element);
    }

    public void start(float delay, float period) {
        show();

        started = true;

        this.delay = delay;
        this.period = period;

        time = 0;
    }

    public void show() {
        started = false;
        element.getColor().a = 1f;
    }

    public void hide() {
        started = false;
        element.getColor().a = 0f;
    }

    @Override
    public void act(float delta) {
        if (!started) return;

        time += delta;

        if (time < delay) return;

        // Example: delay 1, period 2 and time 2 give stage 0.5 and alpha 0.5. A stage past 1 is
        // clamped and stops further updates.
        float animationStage = (time - delay) / period;
        if (animationStage > 1f) {
            animationStage = 1f;
            started = false;
        }

        element.getColor().a = 1f - animationStage;
    }

    @Override
    public String getName() {
        return "DelayedFadeOut";
    }
}
