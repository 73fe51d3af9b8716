/*
 * Lets left and right on a keyboard or gamepad change a focused, enabled slider inside a
 * UINavigation. isFocusable adds such sliders to the navigation's candidates, and dpadPress
 * consumes left and right so the focus stays on the slider.
 */
package com.elvovel.gamecomponents.client.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Left and right move a focused slider: by a step set for that slider, else by the given fraction of
 * its range.
 */
public class SliderNavigationExtension extends UINavigation.Extension {

    private final float rangeFraction;
    /**
     * Keyed by slider identity. A second addStepSize for the same slider replaces the first.
     */
    private final Map<Slider, Float> stepSizes = new IdentityHashMap<>();

    public SliderNavigationExtension(UINavigation navigation, float rangeFraction) {
        super(navigation);
        this.rangeFraction = rangeFraction;
    }

    public void addStepSize(Slider slider, float stepSize) {
        stepSizes.put(slider, stepSize);
    }

    @Override
    protected boolean isFocusable(Actor actor) {
        return actor instanceof Slider && !((Slider) actor).isDisabled();
    }

    @Override
    protected boolean dpadPress(Actor focused, UINavigation.Direction direction, boolean pressed) {
        if (!(focused instanceof Slider)) return false;
        // Up and down fall through, so the navigation can still move the focus off the slider.
        if (direction != UINavigation.Direction.LEFT && direction != UINavigation.Direction.RIGHT) return false;
        if (pressed) {
            Slider slider = (Slider) focused;
            Float step = stepSizes.get(slider);
            // Example: min 0, max 100, rangeFraction 0.05 and no registered step give a change of
            // 5 per press.
            float delta = step != null ? step : (slider.getMaxValue() - slider.getMinValue()) * rangeFraction;
            slider.setValue(slider.getValue() + (direction == UINavigation.Direction.RIGHT ? delta : -delta));
        }
        // A release is consumed too, so the navigation never sees half of a left/right press.
        return true;
    }
}
