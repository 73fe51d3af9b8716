/*
 * Capacity failure raised when an inventory has no free slot left; the message is optional.
 */
package com.elvovel.networking.framework.exceptions;

public class NoFreeSlotsException extends InventoryCapacityException {

	public NoFreeSlotsException() {
		super();
	}

	public NoFreeSlotsException(String message) {
		super(message);
	}

}
