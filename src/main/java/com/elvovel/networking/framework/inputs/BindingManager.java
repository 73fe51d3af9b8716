/*
 * Tracks which command each registered binding is attached to inside one control setup named
 * "custom", which the constructor fetches and activates on the InputManager. The insertion-ordered
 * map drives both unregistering, which removes the command's handler from that setup, and
 * serialization, which writes bindings in registration order. Deserializing rebuilds the bindings
 * and lets each register itself with the game client.
 */
package com.elvovel.networking.framework.inputs;

import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator;
import com.elvovel.html5engine.client.framework.inputs.H5EControlSetup;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.client.BaseGameClient;
import com.elvovel.networking.framework.inputs.binding.Binding;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BindingManager {
    private final Map<Binding, H5ECommand> bindingToCommandMap = new LinkedHashMap<>();
    /**
     * Live read-only view of the map's keys; it reflects later registrations and removals.
     */
    private final Set<Binding> bindings_view = Collections.unmodifiableSet(bindingToCommandMap.keySet());

    private final H5EEngine graphicEngine;
    private final InputManager inputManager;
    private final H5EControlSetup controlSetup;

    public BindingManager(H5EEngine graphicsEngine, InputManager inputManager) {
        this.graphicEngine = graphicsEngine;
        this.inputManager = inputManager;

        controlSetup = inputManager.getControlSetup("custom", true);
        inputManager.activateControlSetup(controlSetup);
    }

    /**
     * Only records the mapping; registering an equal binding again replaces the earlier command.
     */
    public <T extends H5ECommandInputTranslator, C extends H5ECommand> void onRegister(Binding<C, T> binding, H5EControlSetup controlSetup, C command) {
        bindingToCommandMap.put(binding, command);
    }

    public <T extends H5ECommandInputTranslator, C extends H5ECommand> boolean unregister(Binding<C, T> binding) {
        H5ECommand command = bindingToCommandMap.remove(binding);
        // Returns false for an unknown binding and leaves the control setup untouched.
        if (command == null) {
            return false;
        }
        // The handler is removed from this manager's own "custom" setup.
        controlSetup.removeCommandHandler(command);
        return true;
    }

    public SerializedDataList serializeBindings() {
        return SerializerFactory.createSerializedDataList(getBindings().toArray());
    }

    /**
     * Existing bindings are kept; the loaded ones are added alongside them.
     */
    public void deserializeBindings(BaseGameClient gameClient, SerializedDataList serialized) {
        Object[] bindingData = serialized.deserializeConsistentData(Binding.class);
        for (Object bindingObj : bindingData) {
            Binding binding = (Binding) bindingObj;
            binding.registerAndStore(gameClient);
        }
    }

    public void clearBindings() {
        // Clears the setup first, then forgets every mapping, so getBindings is empty afterwards.
        controlSetup.clear();
        bindingToCommandMap.clear();
    }

    //GETTERS

    public Set<Binding> getBindings() {
        return bindings_view;
    }

    public H5EControlSetup getControlSetup() {
        return controlSetup;
    }
}
