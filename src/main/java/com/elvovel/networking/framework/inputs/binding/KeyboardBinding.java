/*
 * Binds an action to a single keyboard key code, read and written as five positional values. It
 * registers the action's command with the control setup under that key, using a one-argument
 * Boolean translator.
 */
package com.elvovel.networking.framework.inputs.binding;

import com.badlogic.gdx.Input;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator1Args;
import com.elvovel.html5engine.client.framework.inputs.H5EControlSetup;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.client.BaseGameClient;
import com.elvovel.networking.framework.inputs.translation.Translator;
import com.elvovel.networking.framework.types.Action;

public class KeyboardBinding<C extends H5ECommand> extends Binding<C, H5ECommandInputTranslator1Args<Boolean, C>> {
    public static final String SIMPLE_NAME = SerializerFactory.getSimpleName(KeyboardBinding.class);

    public final int key;

    public KeyboardBinding(int key, Translator<H5ECommandInputTranslator1Args<Boolean, C>> translator, Action<C> action, String targetSetName, Object targetParameter) {
        super(translator, action, targetParameter, targetSetName);
        this.key = key;
    }

    public static KeyboardBinding deserialize(SerializedDataList dataList) {
        // Positions match serialize: key, translator, action, target parameter, target set name.
        // The parameter is decoded with the class the action gives for the target set.
        Object[] objects = dataList.deserializeData(Integer.class, Translator.class, Action.class, Object.class, String.class);
        Action action = (Action) objects[2];
        String targetSetName = (String) objects[4];
        Object targetParam = deserializeTargetParam(action.getTargetParamClass(targetSetName), objects[3]);
        return new KeyboardBinding((Integer) objects[0], (Translator) objects[1], (Action) objects[2], targetSetName, targetParam);
    }

    @Override
    public SerializedDataList serialize() {
        return SerializerFactory.createSerializedDataList(key, translator, action.getFullName(), targetParameter, targetSetName);
    }

    @Override
    public C register(BaseGameClient gameClient, H5EControlSetup controlSetup) {
        // The null icon callback and null watchers mean this binding does not track target
        // changes.
        C command = action.registerCommand(controlSetup, null, null, gameClient.getSimulator(), targetParameter, targetSetName);
        H5ECommandInputTranslator1Args<Boolean, C> controlTranslator = translator.getTranslator();
        controlSetup.addKeyboardBinding(command, controlTranslator, key);

        return command;
    }

    public String getKeyName() {
        // The key is treated as a libGDX Input.Keys code, so its display name comes from libGDX's
        // key table.
        return Input.Keys.toString(key);
    }

    @Override
    public String toString() {
        return "KeyboardBinding{" +
                "key=" + key +
                ", translator=" + translator +
                ", action=" + action +
                '}';
    }

}
