/*
 * Binds an action to an action-bar slot that is fired by calling fire rather than by a key or
 * button, and keeps a reactive icon for that slot current. Bindings are read from four positional
 * values: translator, action, target parameter and target set name. With a multi-action
 * translator, the parameter slot instead nests further such lists. After register stores the
 * command and control setup, fire sends the command. The icon is computed from the action's
 * current targets and recomputed when the target watchers or icon watchers report a change.
 */
package com.elvovel.networking.framework.inputs.binding;

import com.badlogic.gdx.Gdx;
import com.elvovel.common.shared.util.Log;
import com.elvovel.common.shared.util.ReactiveValue;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator0Args;
import com.elvovel.html5engine.client.framework.inputs.H5EControlSetup;
import com.elvovel.html5engine.shared.ActionIconData;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.client.BaseGameClient;
import com.elvovel.networking.framework.inputs.translation.Translator;
import com.elvovel.networking.framework.inputs.translation.Translators;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TargetWatcherCollection;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ActionBarBinding<C extends H5ECommand> extends Binding<C, H5ECommandInputTranslator0Args<C>> {
    public static final String SIMPLE_NAME = SerializerFactory.getSimpleName(ActionBarBinding.class);

    /**
     * Returns one binding per usable entry. Entries whose action is missing come back null from
     * deserialize and are dropped, and entries that throw are logged and skipped, so one bad entry
     * does not lose the rest.
     */
    public static List<ActionBarBinding> deserializeAsBindingList(SerializedDataList dataList) {
        List<ActionBarBinding> bindingList = new ArrayList<>();

        Object[] objects = dataList.deserializeData(Translator.class, Action.class, Object.class, String.class);

        // With the multi-action translator, the third slot holds a serialized list of complete
        // binding lists rather than a target parameter.
        if (objects[0] == Translators.INSTANCE.MultiAction) {
            SerializedDataList bindingsDataList = SerializerFactory.deserialize(objects[2], SerializedDataList.class);
            Object[] serializedBindings = bindingsDataList.deserializeConsistentData(SerializedDataList.class);

            for (Object serializedBinding : serializedBindings) {
                ActionBarBinding binding;
                try {
                    binding = deserialize((SerializedDataList)serializedBinding);
                    if (binding == null)
                        continue;
                } catch (Exception ex) {
                    Log.error("Unable to deserialize action bar operation: " + serializedBinding, ex);
                    continue;
                }
                bindingList.add(binding);
            }
        } else {
            ActionBarBinding binding = deserialize(dataList);
            if (binding != null)
                bindingList.add(binding);

        }

        return bindingList;
    }

    public static ActionBarBinding deserialize(SerializedDataList dataList) {
        // Slot order matches serialize: translator, action, target parameter, target set name.
        Object[] objects = dataList.deserializeData(Translator.class, Action.class, Object.class, String.class);

        Action action = (Action)objects[1];
        // A null action yields null instead of a binding, and deserializeAsBindingList treats that
        // as an entry to skip.
        if (action == null)
            return null;

        String targetSetName = (String)objects[3];

        // The parameter's class depends on both the action and the target set, so the raw value is
        // decoded only after both are read.
        Class<?> targetParamClass = action.getTargetParamClass(targetSetName);
        Object targetParam = deserializeTargetParam(targetParamClass, objects[2]);

        return new ActionBarBinding((Translator) objects[0], (Action) objects[1], targetSetName, targetParam);
    }

    private C command;
    private H5EControlSetup controls;


    protected final ReactiveValue<ActionIconData> icon = new ReactiveValue<>(null);

    // These monitor any change to their targets (e.g. health change, object creation/deletion)
    private final TargetWatcherCollection targetWatchers = new TargetWatcherCollection();
    // And these monitor the exact things that determine the icon for this binding
    private final TargetWatcherCollection iconWatchers = new TargetWatcherCollection();

    public ActionBarBinding(Translator<H5ECommandInputTranslator0Args<C>> translator, Action<C> action, String targetSetName) {
        super(translator, action, null, targetSetName);
    }
    public ActionBarBinding(Translator<H5ECommandInputTranslator0Args<C>> translator, Action<C> action, String targetSetName, Object targetParameter) {
        super(translator, action, targetParameter, targetSetName);
    }

    @Override
    public SerializedDataList serialize() {
        return SerializerFactory.createSerializedDataList(translator, action.getFullName(), targetParameter, targetSetName);
    }

    /**
     * Requires register to have run first; before that there is no command or control setup, so
     * the call only logs a warning. The translator builds the command's parameters at each fire.
     */
    public void fire() {
        if (controls == null) {
            Log.warn("ActionBarBinding.fire() called before registration - action: " + action.getFullName());
            return;
        }

        controls.fire(command, translator.getTranslator().generateParams(command));
    }

    /**
     * The new binding carries only the configuration and gets its own command, controls and icon
     * fields, so it must be registered before fire works.
     */
    public ActionBarBinding<C> copyWithNewTarget(String targetSetName, Object targetParameter) {
        return new ActionBarBinding<>(translator, action, targetSetName, targetParameter);
    }

    public ActionBarBinding<C> copy() {
        return new ActionBarBinding<>(translator, action, targetSetName, targetParameter);
    }

    /**
     * A null value marks an icon not yet resolved, so the first request computes it; later changes
     * arrive through the same ReactiveValue.
     */
    public ReactiveValue<ActionIconData> getIcon(Simulator simulator) {
        if (icon.getValue() == null) {
            refreshIcon(simulator);
        }
        return icon;
    }

    public void refreshIcon(Simulator simulator) {
        // getTargetCollection returns the current targets, which are used for the icon right away,
        // and registers targetWatchers so later target changes call updateIcon with the new
        // collection.
        updateIcon(simulator, action.getTargetCollection(targetSetName, targetWatchers, (collection) -> {
            updateIcon(simulator, collection);
        }, simulator, targetParameter));
    }

    private void updateIcon(Simulator simulator, Collection<UPObjectReference> targets) {
        try {
            // Icon-watcher notifications are queued through Gdx.app.postRunnable, so the full
            // refresh, including a fresh target lookup, runs on the libGDX application thread.
            Runnable iconUpdateCallback = () -> Gdx.app.postRunnable(() -> refreshIcon(simulator));

            ActionIconData newIcon = getIconData(simulator, targets, iconUpdateCallback);
            icon.setValue(newIcon);
        } catch (Throwable e) {
            // Any failure, errors included, still replaces the icon with a disabled error icon.
            ActionIconData newIcon = ActionIconData.disabled("images/icons/error-flat.png");
            icon.setValue(newIcon);

            Log.error("Unable to resolve icon for action " + action.getFullName() + ", target set " + targetSetName + " and object param " + targetParameter, e);
        }
    }

    private ActionIconData getIconData(Simulator simulator, Collection<UPObjectReference> targets, Runnable iconUpdateCallback) throws Throwable {
        try {
            return action.getIconData(simulator, targetSetName, iconWatchers, targets);
        } finally {
            // Runs even when getIconData throws, so a later watched change can still replace the
            // error icon.
            iconWatchers.applyMonitors(iconUpdateCallback);
            iconWatchers.applyHooks(iconUpdateCallback);
        }
    }

    @Override
    public C register(BaseGameClient gameClient, H5EControlSetup controls) {
        // Target changes reported through targetWatchers go straight to updateIcon, using the
        // simulator fetched at notification time.
        command = action.registerCommand(
            controls,
            (targets) -> {
                updateIcon(gameClient.getSimulator(), targets);
            },
            targetWatchers,
            gameClient.getSimulator(),
            targetParameter,
            targetSetName
        );
        // Set only after registerCommand returns, so fire stays a no-op if registration throws.
        this.controls = controls;
        return command;
    }

    @Override
    public void unregisterAndRemove(BaseGameClient gameClient) {
        super.unregisterAndRemove(gameClient);
    }

    @Override
    public String toString() {
        return "ActionBarBinding{" +
                "translator=" + translator +
                ", action=" + action +
                '}';
    }
}
