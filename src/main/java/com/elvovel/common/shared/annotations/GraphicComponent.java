/*
 * Marker annotation for types, which GraphicComponentProcessor handles at compile time.
 */
package com.elvovel.common.shared.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
public @interface GraphicComponent {

}
