/*
 * Base for input bindings that tie an action, with a target set and optional parameter, to a
 * translator. Subclasses define how they serialize and how they attach the action's command to a
 * control setup. registerAndStore and unregisterAndRemove pass the binding to the simulator's
 * binding manager.
 */
package com.elvovel.networking.framework.inputs.binding;

import com.elvovel.html5engine.client.framework.inputs.H5ECommand;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator;
import com.elvovel.html5engine.client.framework.inputs.H5EControlSetup;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.client.BaseGameClient;
import com.elvovel.networking.framework.inputs.BindingManager;
import com.elvovel.networking.framework.inputs.translation.Translator;
import com.elvovel.networking.framework.types.Action;

public abstract class Binding<C extends H5ECommand, T extends H5ECommandInputTranslator> {
    public final Translator<T> translator;
    public final Action<C> action;
    public final Object targetParameter;
    public final String targetSetName;

    public Binding(Translator<T> translator, Action<C> action, Object targetParameter, String targetSetName) {
        this.translator = translator;
        this.action = action;
        this.targetParameter = targetParameter;
        this.targetSetName = targetSetName;
    }

    public abstract SerializedDataList serialize();

    public void registerAndStore(BaseGameClient gameClient) {
        BindingManager bindingManager = gameClient.getSimulator().getInputManager().getBindingManager();
        H5EControlSetup controlSetup = bindingManager.getControlSetup();
        // The subclass registers against the binding manager's own control setup. The returned
        // command is then handed to onRegister together with this binding.
        C command = register(gameClient, controlSetup);
        bindingManager.onRegister(this, controlSetup, command);
    }

    protected abstract C register(BaseGameClient gameClient, H5EControlSetup controlSetup);

    protected static Object deserializeTargetParam(Class<?> targetParamClass, Object targetParamObj) {
        // Void.class as the parameter class means the action takes no parameter, so the stored
        // value is ignored and null is returned.
        if (targetParamClass == Void.class) return null;
        return SerializerFactory.deserialize(targetParamObj, targetParamClass);
    }

    public void unregisterAndRemove(BaseGameClient gameClient) {
        BindingManager bindingManager = gameClient.getSimulator().getInputManager().getBindingManager();
        bindingManager.unregister(this);
    }
}
