package com.elvovel.networking.framework;

import com.elvovel.networking.framework.reflection.AspectReflectionData;

/**
 * The purpose of this marker interface is to identify the top-most interface specifically for the framework.
 * Projects that extend the framework should create their own top-most marker interface if they choose to use reflection.
 */
public interface NetworkingFrameworkAspectReflectionData extends AspectReflectionData {
}
