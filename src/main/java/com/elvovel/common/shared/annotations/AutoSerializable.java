package com.elvovel.common.shared.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface AutoSerializable
{
	/**
	 * Defaults to ARRAY, while value() has no default and must always be given.
	 */
	public SerializationType serializationType() default SerializationType.ARRAY;
	
	/**
	 * A list of property names that should be used in the serialized objects
	 */
	public String[] value();
}
