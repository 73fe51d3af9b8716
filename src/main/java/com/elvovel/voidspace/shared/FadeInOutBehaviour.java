/*
 * Makes an element's alpha rise and fall with the simulator tick, moving between 0.5 and full
 * opacity over a cycle of fadeTime seconds. It is driven by the tick rather than by the frame
 * delta, so elements using the same fadeTime pulse in step.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.html5engine.client.framework.H5EBehaviour;
import com.elvovel.html5engine.client.framework.H5EGraphicElement;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.types.Simulator;

public class FadeInOutBehaviour extends H5EBehaviour {
    private final Simulator simulator;
    private final float fadeTime;

    public <T extends H5EGraphicElement> FadeInOutBehaviour(T element, Simulator simulator, float fadeTime) {
        super(element);
        this.simulator = simulator;
        this.fadeTime = fadeTime;
    }

    @Override
    public void act(float delta) {

        // The cycle length in ticks must be at least 1, or the modulo below divides by zero.
        final int displayTime = (int) (FrameworkSettings.ticksPerSecond * fadeTime);
        int tickDisplayTime = (int) (simulator.getContinuousTick() % displayTime);
        // Folds the second half of the cycle back onto the first, giving a triangle wave. For
        // example, with displayTime 60, tick 45 gives 45 % 60 = 45, which becomes 60 - 45 = 15.
        if(tickDisplayTime >= (displayTime / 2)) {
            tickDisplayTime = (displayTime - tickDisplayTime);
        }
        // Continuing the example: 15 / 30 = 0.5, so alpha = 0.5 + 0.5 * 0.5 = 0.75.
        float percent = (tickDisplayTime) / ((displayTime) / 2f);

        final float minAlpha = 0.5f;
        element.getColor().a = minAlpha + (1 - minAlpha) * percent;
    }

    @Override
    public String getName() {
        return "FadeInOut";
    }

}
