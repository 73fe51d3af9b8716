/*
 * Turns analog axis input into a boolean-plus-strength command, negating the axis value on the
 * way. Each translator reports human input through the AIControllerAspect hook, true when it
 * yields an active command and false when it yields STOP. POSITIVE and NEGATIVE pass only one sign
 * of the negated value, while POSITIVE_OR_NEGATIVE passes both.
 */
package com.elvovel.voidspace.client.controls;

import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand2Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator2Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams2Args;
import com.elvovel.voidspace.shared.aspects.AIControllerAspect;

public class AxisInputTranslator {
    /**
     * One shared inactive result returned by every translator when input stops or points the wrong
     * way.
     */
    private static final H5ECommandParams2Args<H5ECommand2Args<Boolean, Float>, Boolean, Float> STOP = new H5ECommandParams2Args<>(false, 0.0f);
    // BEWARE: We are inverting the sign of the axis value here
    static final H5ECommandInputTranslator2Args<Boolean, Float, H5ECommand2Args<Boolean, Float>> POSITIVE = (command, on, strength) -> {
        Float flipped = strength * -1f;
        // Example: strength -0.6 flips to 0.6 and yields (true, 0.6); strength 0.4 flips to -0.4
        // and yields STOP.
        if (on && flipped > 0.0f) {
            Hooks.call(AIControllerAspect.HOOK_HumanInput, true);
            return new H5ECommandParams2Args<>(true, flipped);
        }
        else {
            Hooks.call(AIControllerAspect.HOOK_HumanInput, false);
            return STOP;
        }
    };
    static final H5ECommandInputTranslator2Args<Boolean, Float, H5ECommand2Args<Boolean, Float>> NEGATIVE = (command, on, strength) -> {
        Float flipped = strength * -1f;
        // Mirror of POSITIVE: strength 0.4 flips to -0.4 and yields (true, -0.4), while -0.6
        // yields STOP.
        if (on && flipped < 0.0f) {
            Hooks.call(AIControllerAspect.HOOK_HumanInput, true);
            return new H5ECommandParams2Args<>(true, flipped);
        }
        else {
            Hooks.call(AIControllerAspect.HOOK_HumanInput, false);
            return STOP;
        }
    };
    static final H5ECommandInputTranslator2Args<Boolean, Float, H5ECommand2Args<Boolean, Float>> POSITIVE_OR_NEGATIVE = (command, on, strength) -> {
        if (on) {
            Hooks.call(AIControllerAspect.HOOK_HumanInput, true);
            // Any value passes while on, so a zero strength still yields an active command, with
            // strength -0.0.
            return new H5ECommandParams2Args<>(true, strength * -1f);
        }
        else {
            Hooks.call(AIControllerAspect.HOOK_HumanInput, false);
            return STOP;
        }
    };
}
