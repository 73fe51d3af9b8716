/*
 * Capacity failure raised when an inventory lacks room by volume; the message is optional.
 */
package com.elvovel.networking.framework.exceptions;

public class InsufficientVolumeException extends InventoryCapacityException {

	public InsufficientVolumeException() {
		super();
	}

	public InsufficientVolumeException(String message) {
		super(message);
	}
}
