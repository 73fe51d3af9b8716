/*
 * Holds the four values needed to create an action-bar binding, so one configuration can produce
 * any number of independent bindings.
 */
package com.elvovel.networking.framework.inputs.binding;

import com.elvovel.html5engine.client.framework.inputs.H5ECommand;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator0Args;
import com.elvovel.networking.framework.inputs.translation.Translator;
import com.elvovel.networking.framework.types.Action;

public class ActionBarBindingPrefab<C extends H5ECommand> {

    public final Translator<H5ECommandInputTranslator0Args<C>> translator;
    public final Action<C> action;
    public final Object targetParameter;
    public final String targetSetName;

    /**
     * Leaves the target parameter null.
     */
    public ActionBarBindingPrefab(Translator<H5ECommandInputTranslator0Args<C>> translator, Action<C> action, String targetSetName) {
        this(translator, action, targetSetName, null);
    }

    public ActionBarBindingPrefab(Translator<H5ECommandInputTranslator0Args<C>> translator, Action<C> action, String targetSetName, Object targetParameter) {
        this.translator = translator;
        this.action = action;
        this.targetParameter = targetParameter;
        this.targetSetName = targetSetName;
    }

    /**
     * Each call returns a new, unregistered binding with its own command, controls and icon state;
     * nothing is cached here.
     */
    public ActionBarBinding<C> build() {
        return new ActionBarBinding<C>(translator, action, targetSetName, targetParameter);
    }
}
