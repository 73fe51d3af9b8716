/*
 * Binds an action to a gamepad button or axis, chosen by type and index, and serializes that
 * choice together with its translator and target. Deserialization reads eight positional values,
 * and register picks the control-setup call by type.
 */
package com.elvovel.networking.framework.inputs.binding;

import com.elvovel.html5engine.client.framework.inputs.H5ECommand;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator1Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator2Args;
import com.elvovel.html5engine.client.framework.inputs.H5EControlSetup;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.client.BaseGameClient;
import com.elvovel.networking.framework.inputs.translation.Translator;
import com.elvovel.networking.framework.types.Action;

public class GamepadBinding<C extends H5ECommand, T extends H5ECommandInputTranslator> extends Binding<C, T> {
    public static final String SIMPLE_NAME = SerializerFactory.getSimpleName(GamepadBinding.class);

    public final String controllerName;
    public final Type type;
    public final int index;
    public final boolean invertAxis;

    public enum Type {
        AXIS,
        BUTTON
    }

    public GamepadBinding(String controllerName, Type type, int index, boolean invertAxis, Translator<T> translator, Action<C> action, Object targetParameter, String targetSetName) {
        super(translator, action, targetParameter, targetSetName);
        this.controllerName = controllerName;
        this.type = type;
        this.index = index;
        this.invertAxis = invertAxis;
    }

    public static GamepadBinding deserialize(SerializedDataList dataList) {
        // Positions match serialize: controller name, type, index, invert flag, translator,
        // action, target parameter, target set name. The parameter is decoded last because its
        // class comes from the action and target set.
        Object[] objects = dataList.deserializeData(String.class, Type.class, Integer.class, Boolean.class, Translator.class, Action.class, Object.class, String.class);
        Action action = (Action) objects[5];
        String targetSetName = (String) objects[7];
        Object targetParam = deserializeTargetParam(action.getTargetParamClass(targetSetName), objects[6]);
        return new GamepadBinding((String) objects[0], (Type) objects[1], (Integer) objects[2], (Boolean) objects[3], (Translator) objects[4], (Action) objects[5], targetParam, targetSetName);
    }

    @Override
    public SerializedDataList serialize() {
        return SerializerFactory.createSerializedDataList(controllerName, type, index, invertAxis, translator, action.getFullName(), targetParameter, targetSetName);
    }

    @Override
    public C register(BaseGameClient gameClient, H5EControlSetup controlSetup) {
        // Unlike the action-bar binding, no icon callback or target watchers are passed here, so
        // this binding does not follow target changes.
        C command = action.registerCommand(controlSetup, null, null, gameClient.getSimulator(), targetParameter, targetSetName);
        if (type == Type.BUTTON) {
            // The translator has to fit the type: a one-argument Boolean translator for BUTTON,
            // and a two-argument Boolean and Float translator otherwise. A translator of another
            // class fails this cast with a ClassCastException.
            H5ECommandInputTranslator1Args<Boolean, C> controlTranslator = (H5ECommandInputTranslator1Args<Boolean, C>) translator.getTranslator();
            controlSetup.addGamepadButtonBinding(command, controlTranslator, 0, index);
        } else {
            // Any type other than BUTTON, which includes AXIS and a null type, takes the analog
            // trigger path.
            H5ECommandInputTranslator2Args<Boolean, Float, C> controlTranslator = (H5ECommandInputTranslator2Args<Boolean, Float, C>) translator.getTranslator();
            controlSetup.addGamepadAnalogTriggerBinding(command, controlTranslator, 0, index, 0f);
        }
        return command;
    }

    @Override
    public String toString() {
        return "GamepadBinding{" +
                "controllerName='" + controllerName + '\'' +
                ", type=" + type +
                ", index=" + index +
                ", invertAxis=" + invertAxis +
                ", translator=" + translator +
                ", action=" + action +
                '}';
    }

}
