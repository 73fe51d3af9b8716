/*
 * Puts the client's standalone actions into the shared ActionRegistry, all from one static method.
 * It registers two custom overlay actions, then registers primary action, preselector toggle and
 * slot weapon fire with the TriggerToTrigger translator under the "default" setup.
 */
package com.elvovel.voidspace.client.controls;

import com.elvovel.networking.framework.inputs.translation.Translators;
import com.elvovel.networking.framework.reflection.ActionRegistry;
import com.elvovel.voidspace.client.actionbar.ActionSetup;
import com.elvovel.voidspace.shared.aspects.WeaponSlotAspect;
import com.elvovel.voidspace.shared.services.SelectionService;

public class StandaloneActionRegistration {

	public static void doRegister() {
		// Register custom actions
		ActionRegistry.INSTANCE.registerCustomAction(ActionSetup.ACTION_showHealthDamageOverlay); // showHealthDamageOverlay
		ActionRegistry.INSTANCE.registerCustomAction(ActionSetup.ACTION_showShieldDamageOverlay); // showShieldDamageOverlay

		// Each call here passes the same translator and the "default" name, so the registrations
		// differ only in the action and any trailing argument.
		ActionRegistry.INSTANCE.registerNoParentAction(Translators.INSTANCE.TriggerToTrigger, ActionSetup.ACTION_primaryAction, "default");
		ActionRegistry.INSTANCE.registerNoParentAction(Translators.INSTANCE.TriggerToTrigger, SelectionService.ACTION_TogglePreselector, "default");

		// The same fire-in-slot action is registered twice, with 0 and then 1 as the last
		// argument, so each value gets its own registration.
		ActionRegistry.INSTANCE.registerNoParentAction(Translators.INSTANCE.TriggerToTrigger, WeaponSlotAspect.ACTION_FireWeaponInSlot, "default", 0);
		ActionRegistry.INSTANCE.registerNoParentAction(Translators.INSTANCE.TriggerToTrigger, WeaponSlotAspect.ACTION_FireWeaponInSlot, "default", 1);
	}
}
