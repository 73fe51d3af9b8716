/*
 * Marker annotation for types, with no members and default class retention.
 */
package com.elvovel.common.shared.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface HasMetadata {
}
