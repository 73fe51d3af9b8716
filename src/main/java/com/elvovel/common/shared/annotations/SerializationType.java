/*
 * Two serialized shapes; AutoSerializable and ServerAutoSerializable default to ARRAY.
 */
package com.elvovel.common.shared.annotations;

public enum SerializationType
{
	ARRAY,MAP
}
