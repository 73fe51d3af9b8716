/*
 * Checked base of inventory capacity failures, so callers can catch its subtypes through one type.
 */
package com.elvovel.networking.framework.exceptions;

public abstract class InventoryCapacityException extends Exception {

	public InventoryCapacityException() {
		super();
	}

	public InventoryCapacityException(String message) {
		super(message);
	}
}
