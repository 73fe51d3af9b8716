/*
 * Fills the side action bar with two fixed entries when loaded and does nothing when the bar
 * changes.
 */
package com.elvovel.voidspace.client.actionbar;

import com.elvovel.gamecomponents.client.elements.actionbar.GCActionBarType;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.networking.framework.inputs.binding.ActionBarBinding;
import com.elvovel.networking.framework.inputs.translation.Translators;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.shared.services.SelectionService;

public class LocalActionBarService implements ActionBarService {
    private final GameClient gameClient;

    public LocalActionBarService(GameClient gameClient){
        this.gameClient = gameClient;
    }

    @Override
    public void load(){
        // Both bindings use the trigger-to-trigger translator and the "default" target set,
        // matching what ActionList.add(action) would build.
        ActionBarBinding<H5ECommand0Args> binding = new ActionBarBinding<>(Translators.INSTANCE.TriggerToTrigger, ActionSetup.ACTION_primaryAction, "default");
        ActionBarBinding<H5ECommand0Args> bindingSelect = new ActionBarBinding<>(Translators.INSTANCE.TriggerToTrigger, SelectionService.ACTION_TogglePreselector, "default");
        // The preselector toggle goes to side bar position 0,0 and the primary action to 0,1,
        // replacing whatever the controller had in those slots.
        gameClient.getActionController().setAction(GCActionBarType.SIDE, 0, 0, new ActionBindingOperation(bindingSelect,gameClient),false);
        gameClient.getActionController().setAction(GCActionBarType.SIDE, 0, 1, new ActionBindingOperation(binding,gameClient),false);
    }

    @Override
    public void onBarChanged(){

    }
}
