package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;

/**
 * Props for metal cutting tools and closely related tools.
 */
@SuppressWarnings("WeakerAccess")
public class ToolMetalCuttingAspect extends UPAspect<ToolMetalCuttingAspect> {

    // How efficient this tool is, relative to the default 100%
    final SimpleField<Float> FIELD_Efficiency = new SimpleField<>(this, Float.class, 1f);

    /**
     * FIELD_Efficiency defaults to 1f, meaning 100%. A value of 0.5f would mean half the default
     * efficiency.
     */
    public ToolMetalCuttingAspect(Simulator simulator) {
        super(simulator);
    }

}
