/*
 * Loads, applies and saves the player's action bar layout through the game client's command
 * service. load requests the stored layout and passes the reply to apply. apply rebuilds the bar
 * controller slot by slot, or installs a default set of four bindings when nothing is stored.
 * onBarChanged does the reverse: it serializes every slot currently in the controller and sends it
 * to be stored.
 */
package com.elvovel.voidspace.client.actionbar;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.database.framework.shared.ActionBarData;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.gamecomponents.client.elements.actionbar.GCActionBarController;
import com.elvovel.gamecomponents.client.elements.actionbar.GCActionBarType;
import com.elvovel.gamecomponents.client.elements.actionbar.GCOperation;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.inputs.binding.ActionBarBinding;
import com.elvovel.networking.framework.inputs.translation.Translators;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.shared.aspects.WeaponSlotAspect;
import com.elvovel.voidspace.shared.services.SelectionService;

import java.util.List;
import java.util.Map;

public class VoidspaceActionBarService implements ActionBarService {
	private final Logger log = Logger.getLogger(VoidspaceActionBarService.class);

	private final GameClient gameClient;

	public VoidspaceActionBarService(GameClient gameClient) {
		this.gameClient = gameClient;
	}

	@Override
	public void load() {
		// The reply goes to apply; a failure is only logged, and the bar is left as it is.
		gameClient.getClientCommandService().execute(SimpleCommands.CMD_ActionBarGet, this::apply,
				error -> log.error("Unable to get Action Bar configuration", error));
	}

	/**
	 * Side bar row 0 gets the preselector toggle at slot 0 and the primary action at slot 1. Main
	 * bar row 0 gets weapon slots 0 and 1 at slots 0 and 1.
	 */
	private void applyDefaultLayout() {
		log.info("Applied default layout for the action bar");
		final ActionBarBinding<H5ECommand0Args> binding = new ActionBarBinding<>(Translators.INSTANCE.TriggerToTrigger,
			ActionSetup.ACTION_primaryAction, "default");
		final ActionBarBinding<H5ECommand0Args> bindingSelect = new ActionBarBinding<>(Translators.INSTANCE.TriggerToTrigger,
			SelectionService.ACTION_TogglePreselector, "default");
		final ActionBarBinding<H5ECommand0Args> bindingFire1 = new ActionBarBinding<>(Translators.INSTANCE.TriggerToTrigger,
			WeaponSlotAspect.ACTION_FireWeaponInSlot, "default", 0);
		final ActionBarBinding<H5ECommand0Args> bindingFire2 = new ActionBarBinding<>(Translators.INSTANCE.TriggerToTrigger,
			WeaponSlotAspect.ACTION_FireWeaponInSlot, "default", 1);
		gameClient.getActionController().setAction(GCActionBarType.SIDE, 0, 0, new ActionBindingOperation(bindingSelect, gameClient), false);
		gameClient.getActionController().setAction(GCActionBarType.SIDE, 0, 1, new ActionBindingOperation(binding, gameClient), false);
		gameClient.getActionController().setAction(GCActionBarType.MAIN, 0, 0, new ActionBindingOperation(bindingFire1, gameClient), false);
		gameClient.getActionController().setAction(GCActionBarType.MAIN, 0, 1, new ActionBindingOperation(bindingFire2, gameClient), false);
	}

	/**
	 * A null payload means no saved layout, so the default is used. Otherwise the controller is
	 * cleared first, so slots absent from the data stay empty.
	 */
	public void apply(SerializedDataList serialized) {
		if (serialized == null) {
			applyDefaultLayout();
			return;
		}
		final ActionBarData data = SerializerFactory.deserialize(serialized, ActionBarData.class);
		gameClient.getActionController().clear();
		for (Map.Entry<ActionBarData.RowIndexPair, SerializedDataList> entry : data.getOperations().entrySet()) {
			final ActionBarData.RowIndexPair loc = entry.getKey();
			final SerializedDataList val = entry.getValue();
			// Each slot has its own try, so a slot that fails to deserialize or names an unknown
			// bar type is logged and skipped without stopping the rest.
			try {
				final List<ActionBarBinding> bindingList = ActionBarBinding.deserializeAsBindingList(val);
				final GCActionBarType type = GCActionBarType.valueOf(loc.getType());
				// An empty list leaves the slot empty; several bindings become one group
				// operation, and exactly one becomes a plain binding operation.
				if (bindingList.isEmpty()) {
				} else if (bindingList.size() > 1) {
					gameClient.getActionController().setAction(type, loc.getRow(), loc.getIndex(),
							new GroupActionBindingOperation(bindingList, gameClient), false);
				} else {
					gameClient.getActionController().setAction(type, loc.getRow(), loc.getIndex(),
							new ActionBindingOperation(bindingList.get(0), gameClient), false);
				}
			} catch (Throwable ex) {
				log.error("Unable to deserialize action bar operation for id " + loc + ": " + val, ex);
			}
		}
	}

	/**
	 * Every change sends the whole current layout, not just the changed slot.
	 */
	@Override
	public void onBarChanged() {
		final ActionBarData data = new ActionBarData();

		for (Map.Entry<GCActionBarController.RowIndexPair, GCOperation> entry :
				gameClient.getActionController().getOperations().entrySet()) {
			final GCActionBarController.RowIndexPair key = entry.getKey();
			final GCOperation val = entry.getValue();
			// The bar type is stored as its toString text and read back with valueOf in apply, so
			// the two must match for a saved layout to load.
			data.getOperations().put(new ActionBarData.RowIndexPair(key.getType().toString(), key.getRow(), key.getIndex()), val.serialize());
		}
		final SerializedDataList payload = (SerializedDataList) SerializerFactory.serialize(data);
		gameClient.getClientCommandService().execute(SimpleCommands.CMD_ActionBarSet, payload,
				() -> log.info("Action bar status saved"),
				error -> log.error("Unable to save action bar state", error));
	}
}
