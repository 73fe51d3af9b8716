package com.elvovel.networking.testing;

import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;

/**
 * A simulation comparator with less strict value-comparison.
 * This might be useful if results can differ in two simulations, but differng amount is supposed to be
 * within certain ranged, i.e. because of rounding errors.
 */
public class RoughSimulationComparator extends BaseSimulationComparator {

    /**
     * Absolute tolerances, the same for every field, whatever the magnitude of its values.
     */
    private static final float LIMIT_FLOAT = 0.1f;
    private static final float LIMIT_UPVECTOR = 0.1f;

    @Override
    protected void compareRawValues(Class<?> type, Object baseline, Object reprocessing) {
        // Matches only the exact declared type. Subclasses and fields declared as Object fall back
        // to equals.
        if (type == UPVector.class) {
            UPVector baselineVec = (UPVector) baseline;
            UPVector reprocessingVec = (UPVector) reprocessing;
            // Compares squared distance against the squared limit of 0.01. A difference of (0.06,
            // 0.08) gives 0.01, which passes.
            if (baselineVec.distance2(reprocessingVec) > (LIMIT_UPVECTOR*LIMIT_UPVECTOR)) {
                reporter.error("UPVector field-values for baseline and reprocessing differ by more than " + LIMIT_UPVECTOR, baseline, reprocessing);
            }
        } else if (type == Float.class) {
            Float baselineFloat = (Float) baseline;
            Float reprocessingFloat = (Float) reprocessing;
            // For example, 1.0 against 1.05 passes. The difference is taken as reprocessing minus
            // baseline and then made absolute.
            if (UPMath.abs(reprocessingFloat - baselineFloat) > LIMIT_FLOAT) {
                reporter.error("Float field-values for baseline and reprocessing differ by more than " + LIMIT_FLOAT, baseline, reprocessing);
            }
        } else {
            super.compareRawValues(type, baseline, reprocessing);
        }
    }
}
