package com.elvovel.database.framework.shared;

import java.util.Map;

/**
 * Named animation configurations; the map is not created here and may be null.
 */
public class AnimationSet {
    // Animation name, animation configuration
    public Map<String, AnimationConfiguration> animationConfigs;
}
