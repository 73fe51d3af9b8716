package com.elvovel.voidspace.shared.services;

import com.elvovel.networking.framework.types.UPAspectReference;

/**
 * Provides a contract for a notifying service that also support subscription/unsubscription to updates.
 *
 */
public interface INotifyingService {

	/**
	 * Notify all subscribers
	 */
	void notifySubscribers();

	/**
	 * Subscribe to updates (receive all callbacks)
	 */
	void subscribeToUpdates(UPAspectReference aspectReference);
	
	/**
	 * Unsubscribe from updates (stop receiving callbacks)
	 */
	void unsubscribeFromUpdates(UPAspectReference aspectReference);

}
