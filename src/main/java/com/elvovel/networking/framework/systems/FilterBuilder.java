package com.elvovel.networking.framework.systems;

import com.elvovel.networking.framework.BitFilterHelper;
import com.elvovel.networking.framework.systems.events.SystemEvent;
import com.elvovel.networking.framework.types.UPAspect;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects aspect classes for a Filter. LinkedHashSet keeps the order of first insertion, and an
 * aspect passed more than once counts once.
 */
public class FilterBuilder<T extends SystemEvent<T>>
{
    private final Set<Class<? extends UPAspect>> includeFilter = new LinkedHashSet<>();
    private final Set<Class<? extends UPAspect>> excludeFilter = new LinkedHashSet<>();
    private final Class<T> eventClass;

    public FilterBuilder(Class<T> eventClass) {
        this.eventClass = eventClass;
    }


    /**
     * Add aspects to the included set.
     *
     * These aspects will be applied in order of appearance of this method.
     *
     * @param aspectClasses the classes of the <code>UPAspects</code> to be used in the matching
     * @return the FilterBuilder to continue constructing the filter
     */
    @SafeVarargs
    public final FilterBuilder<T> include( Class<? extends UPAspect>... aspectClasses)
    {
        // Repeated include or exclude calls accumulate; they do not replace earlier calls.
        Collections.addAll(includeFilter, aspectClasses);
        return this;
    }

    /**
     * Add aspects to the excluded set.
     *
     * These aspects will be applied in order of appearance of this method.
     *
     * @param aspectClasses the classes of the <code>UPAspects</code> to be excluded from the matching
     * @return the FilterBuilder to continue constructing the filter
     */
    @SafeVarargs
    public final FilterBuilder<T> exclude( Class<? extends UPAspect>... aspectClasses)
    {
        Collections.addAll(excludeFilter, aspectClasses);
        return this;
    }

    /**
     * Constructs the Filter.
     *
     *
     * @return The complete filter
     */
    public Filter<T> build()
    {
        // An empty side stays null, so Filter skips that test instead of checking against an empty
        // mask.
        int[] includeBits = null;
        int[] excludeBits = null;
        
        if (!includeFilter.isEmpty()) {
            includeBits = BitFilterHelper.generateAspectBitMap( includeFilter);
        }

        if (!excludeFilter.isEmpty()) {
            excludeBits = BitFilterHelper.generateAspectBitMap( excludeFilter);
        }

        return new Filter<>( eventClass, includeBits, excludeBits);
    }
}
