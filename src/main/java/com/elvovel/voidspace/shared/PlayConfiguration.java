/*
 * Describes a mutable request to play an animation. compareTo orders requests by ascending
 * priority. generateReverseConfig derives a reversed copy that plays once. equals and hashCode
 * compare all ten fields.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.Objects;

public class PlayConfiguration implements Comparable<PlayConfiguration> {
    public int queueId;
    public UPObjectReference triggeringObject;
    public String animation;
    public long priority;
    public String category;
    public boolean loop;
    public boolean reverse;
    public boolean skipOnFinish;


    public boolean reverseOnAnimationComplete;
    public Long cleanupUniverseTick;

    /**
     * Only priority is compared, so priority 1 sorts before 5. Two requests with equal priority
     * compare as 0 even when equals returns false.
     */
    @Override
    public int compareTo(PlayConfiguration o) {
        return Long.compare(this.priority, o.priority);
    }

    /**
     * The copy keeps the queue, triggering object, animation, priority and category, and forces
     * reverse and skipOnFinish to true. loop and reverseOnAnimationComplete stay false, and
     * cleanupUniverseTick stays null.
     */
    public PlayConfiguration generateReverseConfig(){
        PlayConfiguration reverseConfig = new PlayConfiguration();

        reverseConfig.queueId = this.queueId;
        reverseConfig.triggeringObject = this.triggeringObject;
        reverseConfig.animation = this.animation;
        reverseConfig.priority = this.priority;
        reverseConfig.category = this.category;
        reverseConfig.reverse = true;
        reverseConfig.skipOnFinish = true;

        return reverseConfig;
    }

    /**
     * The fields are public and mutable, so changing one after the object goes into a hash set or
     * map breaks lookups, because hashCode uses the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlayConfiguration that = (PlayConfiguration) o;
        return queueId == that.queueId && priority == that.priority && loop == that.loop && reverse == that.reverse && skipOnFinish == that.skipOnFinish && reverseOnAnimationComplete == that.reverseOnAnimationComplete && Objects.equals(triggeringObject, that.triggeringObject) && Objects.equals(animation, that.animation) && Objects.equals(category, that.category) && Objects.equals(cleanupUniverseTick, that.cleanupUniverseTick);
    }

    @Override
    public int hashCode() {
        return Objects.hash(queueId, triggeringObject, animation, priority, category, loop, reverse, skipOnFinish, reverseOnAnimationComplete, cleanupUniverseTick);
    }
}
