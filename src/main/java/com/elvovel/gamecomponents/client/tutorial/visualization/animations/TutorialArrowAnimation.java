package com.elvovel.gamecomponents.client.tutorial.visualization.animations;

/**
 * Value swinging from 0 up to the amplitude and back, eased at both ends, once per period; used
 * for bouncing tutorial arrows and blinking hints.
 */
public class TutorialArrowAnimation extends EasedAnimation {
    private final float period;
    private final float amplitude;
    private float time;

    public TutorialArrowAnimation(float period, float amplitude) {
        this.period = period;
        this.amplitude = amplitude;
    }

    /**
     * Advances by delta seconds and returns the current value.
     */
    public float animate(float delta) {
        time = (time + delta) % period;
        float half = period / 2f;
        if (time < half) return quadInOutEasing(time, amplitude, half);
        return amplitude - quadInOutEasing(time - half, amplitude, half);
    }

    public void reset() {
        time = 0;
    }
}
