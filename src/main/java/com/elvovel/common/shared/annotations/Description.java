/*
 * Required text annotation on types or fields, with default class retention.
 */
package com.elvovel.common.shared.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Description {
    String value();
}
