/*
 * Static quadratic easing curves that map elapsed time within a duration onto a value running from
 * 0 to startingPos.
 */
package com.elvovel.gamecomponents.client.tutorial.visualization.animations;

public abstract class EasedAnimation {
    public static float quadInOutEasing(float timeElapsed, float startingPos, float duration) {
        // Time is now in half-durations, so below 1 the curve accelerates and above 1 it
        // decelerates; for example, elapsed 1 of duration 2 gives startingPos/2.
        timeElapsed /= duration / 2f;
        if (timeElapsed < 1)
            return startingPos / 2 * timeElapsed * timeElapsed;
        return -startingPos / 2f * ((--timeElapsed) * (timeElapsed - 2f) - 1f);
    }

    public static float quadOutEasing (float timeElapsed, float startingPos, float duration) {
        float timePercentage = timeElapsed / duration;
        // This curve decelerates throughout and reaches startingPos when elapsed equals duration.
        return -startingPos * timePercentage * (timePercentage - 2);
    }
}
