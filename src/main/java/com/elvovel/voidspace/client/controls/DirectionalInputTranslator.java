/*
 * Turns a pressed or released key into a full-strength directional command: POSITIVE gives (true,
 * 1) on press and NEGATIVE gives (true, -1), while either gives the shared STOP value on release.
 * Both report human input through the AIControllerAspect hook, true on press and false on release.
 */
package com.elvovel.voidspace.client.controls;

import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand2Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator1Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams2Args;
import com.elvovel.voidspace.shared.aspects.AIControllerAspect;

public class DirectionalInputTranslator {
    /**
     * Preset results are built once and returned on every call rather than made per input.
     */
    private static final H5ECommandParams2Args<H5ECommand2Args<Boolean, Float>, Boolean, Float> POSITIVE_START = new H5ECommandParams2Args<>(true, 1.0f);
    private static final H5ECommandParams2Args<H5ECommand2Args<Boolean, Float>, Boolean, Float> NEGATIVE_START = new H5ECommandParams2Args<>(true, -1.0f);
    private static final H5ECommandParams2Args<H5ECommand2Args<Boolean, Float>, Boolean, Float> STOP = new H5ECommandParams2Args<>(false, 0.0f);
    static final H5ECommandInputTranslator1Args<Boolean, H5ECommand2Args<Boolean, Float>> POSITIVE = (command, pressed) -> {
        // The command argument is ignored; only the pressed state chooses the result.
        if (pressed) {
            Hooks.call(AIControllerAspect.HOOK_HumanInput, true);
            return POSITIVE_START;
        }
        else {
            Hooks.call(AIControllerAspect.HOOK_HumanInput, false);
            return STOP;
        }
    };
    static final H5ECommandInputTranslator1Args<Boolean, H5ECommand2Args<Boolean, Float>> NEGATIVE = (command, pressed) -> {
        if (pressed) {
            Hooks.call(AIControllerAspect.HOOK_HumanInput, true);
            return NEGATIVE_START;
        }
        else {
            Hooks.call(AIControllerAspect.HOOK_HumanInput, false);
            return STOP;
        }
    };
}
