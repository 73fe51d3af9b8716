/*
 * Global factory slot; INSTANCE stays null until a concrete subclass is assigned to it.
 */
package com.elvovel.networking.framework.utils;

import java.util.SortedSet;

public abstract class PlatformSpecificInstanceFactory {

    public static PlatformSpecificInstanceFactory INSTANCE;

    public abstract <T> SortedSet<T> createConcurrentSortedSet();
}
