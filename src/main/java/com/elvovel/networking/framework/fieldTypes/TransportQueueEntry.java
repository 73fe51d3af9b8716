/*
 * Mutable record of one queued transport: the object to move, the destination reference and an
 * amount. The no-argument constructor leaves both references null and the amount zero, to be
 * filled in through the setters. Nothing is validated, so a zero or negative amount is stored as
 * given.
 */
package com.elvovel.networking.framework.fieldTypes;

public class TransportQueueEntry {
	private com.elvovel.networking.framework.types.UPObjectReference objectToTransport;
	private com.elvovel.networking.framework.types.UPObjectReference target;
	private int amount;


	public TransportQueueEntry(
			com.elvovel.networking.framework.types.UPObjectReference objectToTransport,
			com.elvovel.networking.framework.types.UPObjectReference target,
			int amount){
		this.objectToTransport = objectToTransport;
		this.target = target;
		this.amount = amount;
	}

	public TransportQueueEntry(){}

	public com.elvovel.networking.framework.types.UPObjectReference getObjectToTransport() {
		return objectToTransport;
	}

	public void setObjectToTransport(com.elvovel.networking.framework.types.UPObjectReference objectToTransport) {
		this.objectToTransport = objectToTransport;
	}

	public com.elvovel.networking.framework.types.UPObjectReference getTarget() {
		return target;
	}

	public void setTarget(com.elvovel.networking.framework.types.UPObjectReference target) {
		this.target = target;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}
}
