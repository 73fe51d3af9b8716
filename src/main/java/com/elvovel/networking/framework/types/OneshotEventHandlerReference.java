/*
 * Reference to a one-shot handler that holds the handler directly instead of resolving it through
 * a simulator. It uses identity equality and keeps a hash code taken from the handler at
 * construction.
 */
package com.elvovel.networking.framework.types;

class OneshotEventHandlerReference<T extends EventHandler & OneshotEventHandler> extends EventHandlerReference<T> {
	private final T eventHandler;
	private final int hashCode;

	public OneshotEventHandlerReference(T oneshotEventHandler) {
		super(oneshotEventHandler);
		this.eventHandler = oneshotEventHandler;
		// Cached once, so the reference's hash stays fixed for its lifetime.
		this.hashCode = this.eventHandler.hashCode();
	}

	@Override
	T getEventHandler(Simulator sim) {
		return eventHandler;
	}

	@Override
	public boolean equals(Object o) {
		// Oneshot event handlers have a 1-to-1 relationship with their references
		return o == this;
	}
	
	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public String toString() {
		return "OneshotEventHandlerReference{" +
				"aspectReference=" + aspectReference +
				", eventHandler=" + eventHandler +
				'}';
	}

	@Override
	public int compareTo(EventHandlerReference o) {
		if (o instanceof OneshotEventHandlerReference) {
			EventHandler otherHandler = ((OneshotEventHandlerReference<?>) o).eventHandler;
			if (otherHandler == this.eventHandler)
				return 0;
			// Distinct one-shot references are ordered by handler hash, so two different handlers
			// with equal hashes compare as 0.
			return Integer.compare(hashCode(), otherHandler.hashCode());
		}
		// Any other reference kind falls back to the base ordering.
		return super.compareTo(o);
	}
}
