/*
 * Plain public-field holder for one animation's playback settings, with no behavior of its own.
 */
package com.elvovel.database.framework.shared;

public class AnimationConfiguration {
    public String animatedSpriteId;
    public String category;
    public boolean loop;
    public long priority;
    public boolean randomizeFrames;
    public boolean removeSelfOnAnimationFinish;
    public boolean reverseAnimationOnComplete;
    public float speedMultiplier;
}
