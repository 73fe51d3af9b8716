/*
 * Stores a frame's sprite type key and duration through the superclass and turns the key into a
 * sprite type only when asked.
 */
package com.elvovel.html5engine.client.framework;

import com.elvovel.html5engine.shared.abstractFramework.AnimatedSpriteTypeFrame;

/**
 * A frame of an H5EAnimatedSpriteType, resolving its sprite type through the resource manager.
 */
public class H5EAnimatedSpriteTypeFrame extends AnimatedSpriteTypeFrame {

    private final H5EResourceManager resourceManager;

    public H5EAnimatedSpriteTypeFrame(H5EResourceManager resourceManager, String spriteTypeKey, int durationMs) {
        super(spriteTypeKey, durationMs);
        this.resourceManager = resourceManager;
    }

    @Override
    public H5ESpriteType getSpriteType() {
        // Looked up again on every call rather than cached; the cast throws ClassCastException if
        // the manager returns another kind of sprite type.
        return (H5ESpriteType) resourceManager.getNonAnimatedSpriteType(spriteTypeKey);
    }
}
