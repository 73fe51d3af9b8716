/*
 * Declares an empty marker type with no members of its own.
 */
package com.elvovel.networking.framework.aspects;

public interface DynamicAspect {}
