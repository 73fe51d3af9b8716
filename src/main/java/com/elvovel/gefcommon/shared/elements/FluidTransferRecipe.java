/*
 * Source types with float ratios, one target type, and a reversibility flag.
 */
package com.elvovel.gefcommon.shared.elements;

import java.util.Map;

public interface FluidTransferRecipe {
    Map<String, Float> getSourceTypeRatios();

    String getTargetType();

    boolean canReverse();
}
