/*
 * Fits the shared schematic viewer to the game client: type changes and open requests go to
 * ClientActions, and closing clears the inventory service. A listener on the layer closes all
 * windows and the schematic viewer when a touch misses the viewer or lands on its main icon, but
 * only if the equipment service is bound and reports the viewer open.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.elvovel.gamecomponents.client.dialogs.inventory.EquipmentType;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCEquipmentDialog;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCSchematicViewer;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.shared.services.EquipmentService;
import com.elvovel.voidspace.shared.services.InventoryService;

public class SchematicViewer extends GCSchematicViewer {

	/**
	 * The supplier reads gameClient through getGameClient, which is still null while field
	 * initializers run, so it must not be invoked before the constructor finishes.
	 */
	private final ServiceProvider<InventoryService> SERVICE_Inventory = ServiceProvider.forSimulatorFinder(() -> getGameClient().getSimulator(), InventoryService.class);

	private final GameClient gameClient;

	public SchematicViewer(GameClient gameClient, GCEquipmentDialog<?,?> equipmentDialog) {
		super(gameClient.getGraphicsEngine().getUILayer(), equipmentDialog, gameClient.getGameUI().actionBar);
		this.gameClient = gameClient;
		getLayer().addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Shifts the layer coordinates by the viewer's position to hit-test in its local
				// space; null means the touch missed the viewer.
				Actor hitActor = hit(x - getX(), y - getY(), true);
				if (hitActor == null || hitActor == mainIcon) {
					final EquipmentService equipmentService = gameClient.getSimulator().getServiceConfiguration().getBinding(EquipmentService.class);
					if (equipmentService != null && equipmentService.isSchematicViewerOpen()) {
						gameClient.getClientActions().closeAllWindows();
						equipmentService.closeSchematicViewer();
					}
				}
				// Returning false leaves the touch unconsumed, so other listeners still receive
				// it.
				return false;
			}
		});

	}

	private GameClient getGameClient() {
		return gameClient;
	}

	@Override
	protected void setSchematicViewerType(final EquipmentType auxType) {
		gameClient.getClientActions().setSchematicViewerType(auxType);
	}

	@Override
	protected void openSchematicViewerDialog() {
		gameClient.getClientActions().openSchematicViewerDialog();
	}

	@Override
	protected void onClosed() {
		SERVICE_Inventory.get().clear();
	}
}
