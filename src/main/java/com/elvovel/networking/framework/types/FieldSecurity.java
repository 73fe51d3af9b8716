/*
 * Marks a field open or secure; Field.isSecure tests for SECURE.
 */
package com.elvovel.networking.framework.types;

public enum FieldSecurity {
	OPEN,
	SECURE,
	;
	
}
