package com.elvovel.common.shared.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Defines an "aspect", a combination of data and logic.
 */
@Target(ElementType.TYPE)
public @interface Aspect {
    /**
     * Optional extra codes for the aspect; the array is empty when omitted.
     */
    String[] additionalCodes() default {};
}
