package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;

/**
 * Props for hammers and closely related tools.
 */
@SuppressWarnings("WeakerAccess")
public class ToolHammerAspect extends UPAspect<ToolHammerAspect> {

    // How easy it is to use this tool, relative to the default 100%
    final SimpleField<Float> FIELD_EaseOfUse = new SimpleField<>(this, Float.class, 1f);

    /**
     * FIELD_EaseOfUse defaults to 1f, meaning 100%. A value of 1.5f would mean 150% of the default
     * ease.
     */
    public ToolHammerAspect(Simulator simulator) {
        super(simulator);
    }

}
