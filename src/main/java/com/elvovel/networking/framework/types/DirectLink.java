/*
 * Generic interface with no members, typed by two aspect types.
 */
package com.elvovel.networking.framework.types;

public interface DirectLink<A extends UPAspect, O extends UPAspect> {
}
