/*
 * Server-side view of a game instance: it exposes the simulator, the connected clients and the
 * change manager, takes change and restore notifications, says whether sync indexes are checked,
 * and stores resync archives.
 */
package com.elvovel.networking.server;

import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.networking.framework.types.Simulator;

import java.util.Collection;

	@SuppressWarnings("rawtypes")
	public interface GameInstanceBase {

		boolean useSyncIndexCheck();

		Simulator getSimulator();

		void onChange();

		void onRestoreTo(int index);

		Collection<? extends BaseClientConnection> getClients();

		ServerChangeManager getChangeManager();

		 void saveResyncArchive(BaseClientConnection connection, SerializedDataMap clientData, SerializedDataMap serverData, BaseClientConnection.PlannedResyncDetails plannedResync);
	}
