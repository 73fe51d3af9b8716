/*
 * Holds the global list of registered actions and the parentless action prefabs, both indexed in
 * one map by full name. The register methods skip any full name already present, whether it came
 * from a custom action or a parentless one. Custom actions go into the action list. Parentless
 * actions are wrapped in an ActionBarBindingPrefab and kept separately. getActions returns a
 * read-only view, and getParentlessActions returns the list itself.
 */
package com.elvovel.networking.framework.reflection;

import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator0Args;
import com.elvovel.networking.framework.inputs.binding.ActionBarBindingPrefab;
import com.elvovel.networking.framework.inputs.translation.Translator;
import com.elvovel.networking.framework.types.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ActionRegistry {
    public static final ActionRegistry INSTANCE = new ActionRegistry();

    /**
     * A TreeMap, so names are kept sorted; keys are shared by both kinds of registration.
     */
    private final Map<String, Action> actionNames = new TreeMap<>();
    private final List<Action> actions = new ArrayList<>();
    /**
     * A read-only view over actions, so it reflects later additions without copying.
     */
    private final List<Action> actions_view = Collections.unmodifiableList(actions);
    private final List<ActionBarBindingPrefab> parentlessActions = new ArrayList<>();

    public void registerCustomAction(Action customAction) {
        // The first registration of a full name wins; later ones with the same name are ignored.
        if (!actionNames.containsKey(customAction.getFullName()))
            addAction(customAction);
    }

    public void registerNoParentAction(Translator<H5ECommandInputTranslator0Args<H5ECommand0Args>> translator, Action<H5ECommand0Args> action, String customDisplayName) {
        if (!actionNames.containsKey(action.getFullName())) {
            ActionBarBindingPrefab<H5ECommand0Args> prefab = new ActionBarBindingPrefab<>(translator, action, customDisplayName);
            addNoParentAction(prefab);
        }
    }

    /**
     * Same as the overload above, but also passes paramSignifier to the prefab.
     */
    public void registerNoParentAction(Translator<H5ECommandInputTranslator0Args<H5ECommand0Args>> translator, Action<H5ECommand0Args> action, String customDisplayName, Object paramSignifier) {
        if (!actionNames.containsKey(action.getFullName())) {
            ActionBarBindingPrefab<H5ECommand0Args> prefab = new ActionBarBindingPrefab<>(translator, action, customDisplayName, paramSignifier);
            addNoParentAction(prefab);
        }
    }

    public Action getActionByFullName(String name) {
        return actionNames.get(name);
    }

    public List<Action> getActions() {
        return actions_view;
    }

    public List<ActionBarBindingPrefab> getParentlessActions() {
        return parentlessActions;
    }

    /*package*/ void addAction(Action a) {
        // Has no duplicate check of its own: a repeated name would add a second list entry and
        // replace the map entry.
        actions.add(a);
        actionNames.put(a.getFullName(), a);
    }

    /*package*/ void addNoParentAction(ActionBarBindingPrefab prefab) {
        parentlessActions.add(prefab);
        // Parentless actions also claim their full name, so a later registerCustomAction with that
        // name is skipped.
        actionNames.put(prefab.action.getFullName(), prefab.action);
    }
}
