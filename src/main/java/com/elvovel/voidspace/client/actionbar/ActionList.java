/*
 * Collects action bar operations in the order they are added, exposing them only through a
 * read-only view. The typed add overloads all funnel into two core methods that build an
 * ActionBarBinding from a translator, an action, a target set name and optionally a parameter,
 * wrap it in an ActionBindingOperation tied to the game client, append it and return it so the
 * caller can adjust it further. Shorter overloads fill in the "default" target set and, for
 * zero-argument actions, the trigger-to-trigger translator.
 */
package com.elvovel.voidspace.client.actionbar;

import com.elvovel.gamecomponents.client.elements.actionbar.GCOperation;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator0Args;
import com.elvovel.networking.framework.inputs.binding.ActionBarBinding;
import com.elvovel.networking.framework.inputs.translation.Translator;
import com.elvovel.networking.framework.inputs.translation.Translators;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.shared.VoidspaceSimulator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActionList {

    private final List<GCOperation> operations = new ArrayList<>();
    /**
     * The view wraps the live list, so operations added later appear in it; callers cannot add or
     * remove through it.
     */
    private final List<GCOperation> operations_view = Collections.unmodifiableList(operations);

    private final GameClient gameClient;

    public ActionList(Simulator simulator){
        // The simulator must be a VoidspaceSimulator, otherwise construction fails with
        // ClassCastException; the game client is taken once here and shared by every operation
        // created by this list.
        gameClient = ((VoidspaceSimulator)simulator).getGameClient();
    }

    /**
     * The returned operation is the same object stored in the list, so calling setActionBarTarget
     * on it changes what later action bar copies of the stored entry use.
     */
    public <C extends H5ECommand> ActionBindingOperation add(Translator<H5ECommandInputTranslator0Args<C>> translator, Action<C> action, String targetSetName){
        ActionBarBinding<C> binding = new ActionBarBinding<>(translator, action, targetSetName);
        ActionBindingOperation operation = new ActionBindingOperation(binding, gameClient);
        operations.add(operation);
        return operation;
    }

    public <C extends H5ECommand> ActionBindingOperation add(Translator<H5ECommandInputTranslator0Args<C>> translator, Action<C> action, String targetSetName, Object targetParam){
        ActionBarBinding<C> binding = new ActionBarBinding<>(translator, action, targetSetName, targetParam);
        ActionBindingOperation operation = new ActionBindingOperation(binding, gameClient);
        operations.add(operation);
        return operation;
    }

    /**
     * Without a set name the binding targets the "default" target set.
     */
    public <C extends H5ECommand> ActionBindingOperation add(Translator<H5ECommandInputTranslator0Args<C>> translator, Action<C> action){
        return add(translator, action, "default");
    }

    /**
     * The Object parameter makes this overload distinct from the String one below only by static
     * type, so passing a String literal selects the target set name version instead.
     */
    public <C extends H5ECommand> ActionBindingOperation add(Translator<H5ECommandInputTranslator0Args<C>> translator, Action<C> action, Object targetParam){
        return add(translator, action, "default", targetParam);
    }

    /**
     * Zero-argument actions are wired through the trigger-to-trigger translator, so they fire on a
     * plain trigger input.
     */
    public ActionBindingOperation add(Action<H5ECommand0Args> action){
        return add(Translators.INSTANCE.TriggerToTrigger, action, "default");
    }

    public ActionBindingOperation add(Action<H5ECommand0Args> action, Object targetParam){
        return add(Translators.INSTANCE.TriggerToTrigger, action, "default", targetParam);
    }

    public ActionBindingOperation add(Action<H5ECommand0Args> action, String targetSetName){
        return add(Translators.INSTANCE.TriggerToTrigger, action, targetSetName);
    }

    public ActionBindingOperation add(Action<H5ECommand0Args> action, String targetSetName, Object targetParam){
        return add(Translators.INSTANCE.TriggerToTrigger, action, targetSetName, targetParam);
    }

    /**
     * Accepts an already built operation as is, for example a group operation, and returns nothing
     * because there is no binding to hand back.
     */
    public void add(GCOperation operation){
        operations.add(operation);
    }

    public List<GCOperation> getOperations(){
        return operations_view;
    }
}
