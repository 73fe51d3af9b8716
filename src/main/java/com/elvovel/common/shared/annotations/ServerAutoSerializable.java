package com.elvovel.common.shared.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface ServerAutoSerializable
{
	/**
	 * Mirrors AutoSerializable: ARRAY by default, and value() must always be supplied.
	 */
	public SerializationType serializationType() default SerializationType.ARRAY;

	/**
	 * A list of property names that should be used in the serialized objects
	 */
	public String[] value();
}
