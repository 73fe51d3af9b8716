/*
 * Names the key and value classes of a map field or parameter; mapClass defaults to LinkedHashMap,
 * which keeps insertion order.
 */
package com.elvovel.common.shared.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.LinkedHashMap;

@Target({ ElementType.FIELD, ElementType.PARAMETER })
public @interface SerializableMap {
    Class keyClass();

    Class mapClass() default LinkedHashMap.class;

    Class valueClass();

}
