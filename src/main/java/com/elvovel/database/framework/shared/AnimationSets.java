/*
 * Wraps a map of animation sets keyed by string.
 */
package com.elvovel.database.framework.shared;

import java.util.Collections;
import java.util.Map;

public class AnimationSets {
    public Map<String, AnimationSet> animationSetMap;

    /**
     * Gives an empty immutable map instead of null when the field was never set.
     */
    public Map<String, AnimationSet> getSets() {
        if (animationSetMap == null)
            return Collections.emptyMap();
        return animationSetMap;
    }
}
