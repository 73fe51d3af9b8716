/*
 * Builds one shared set of named translators that turn raw inputs into command parameters: on/off
 * flags, parameterless triggers, and analog values that carry a flag and a float strength. Each
 * translator registers itself by name into this instance's map as it is constructed, and byName
 * reads that map. The onOffTo, triggerTo and analogTo methods pick a translator for an action by
 * its parameter count: zero gives a trigger, one gives an on/off flag, two gives a flag plus
 * strength. invertAnalogTranslator swaps an analog translator with its mirrored variant.
 */
package com.elvovel.networking.framework.inputs.translation;

import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand1Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand2Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator0Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator1Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator2Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams0Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams1Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams2Args;
import com.elvovel.networking.framework.types.Action;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A class for storing global static references to various input translators and corresponding lookup methods.
 */
@SuppressWarnings("StaticInitializerReferencesSubClass")
public class Translators {
    /**
     * INSTANCE is built before the PARAM constants below are assigned; the translator lambdas read
     * those constants only when they run, not when they are created.
     */
    public static final Translators INSTANCE = new Translators();

    public static final H5ECommandParams0Args<H5ECommand0Args> PARAMS_Trigger = new H5ECommandParams0Args<>();
    public static final H5ECommandParams1Args<H5ECommand1Args<Boolean>, Boolean> PARAM_True = new H5ECommandParams1Args<>(true);
    public static final H5ECommandParams1Args<H5ECommand1Args<Boolean>, Boolean> PARAM_False = new H5ECommandParams1Args<>(false);
    public static final H5ECommandParams2Args<H5ECommand2Args<Boolean, Float>, Boolean, Float> PARAM_TruePower1 = new H5ECommandParams2Args<>(true, 1f);
    public static final H5ECommandParams2Args<H5ECommand2Args<Boolean, Float>, Boolean, Float> PARAM_FalsePower0 = new H5ECommandParams2Args<>(false, 0f);

    /**
     * Must stay declared above the Translator fields, because their constructors call register
     * while this instance's fields are still being initialised. Insertion order is kept, and a
     * repeated name replaces the earlier entry.
     */
    private final Map<String,Translator> translatorMap = new LinkedHashMap<>();

    // Called by the Translator constructor, so every translator instance is registered by name
    @SuppressWarnings("unchecked")
    protected <T extends Translator> T register(T translator) {
        // Keyed by getName(), so a second translator with the same name takes over that key.
        translatorMap.put(translator.getName(), translator);
        return translator;
    }


    @SuppressWarnings("unchecked")
    public Translator onOffTo(Action action) {
        if (action == null) throw new NullPointerException();
        // Chooses by the action's parameter count: 1 gives OnOffToOnOff, 0 gives OnOffToTrigger, 2
        // gives OnOffToOnOffStrength. Any other count throws.
        if (action.getParamCount() == 1) return OnOffToOnOff;
        else if (action.getParamCount() == 0) return OnOffToTrigger;
        else if (action.getParamCount() == 2) return OnOffToOnOffStrength;
        else throw new IllegalArgumentException("Unrecognized action-class " + action.getClass().getCanonicalName());
    }
    /**
     * Returns the shared constant parameter objects rather than allocating new ones for each
     * input.
     */
    public final Translator<H5ECommandInputTranslator1Args<Boolean, H5ECommand1Args<Boolean>>> OnOffToOnOff = new Translator<>(this, "OnOffToOnOff", (command, flag) -> {
        if (flag) return PARAM_True;
        else return PARAM_False;
    });
    public final Translator<H5ECommandInputTranslator1Args<Boolean, H5ECommand0Args>> OnOffToTrigger = new Translator<>(this, "OnOffToTrigger", (command, flag) -> {
        // A released input yields null rather than trigger parameters, so only the press produces
        // a trigger.
        if (flag) return PARAMS_Trigger;
        else return null;
    });
    public final Translator<H5ECommandInputTranslator1Args<Boolean, H5ECommand2Args<Boolean, Float>>> OnOffToOnOffStrength = new Translator<>(this, "OnOffToOnOffStrength", (command, flag) -> {
        // Maps the flag onto full strength: true gives (true, 1f) and false gives (false, 0f).
        if (flag) return PARAM_TruePower1;
        else return PARAM_FalsePower0;
    });

    @SuppressWarnings("unchecked")
    public Translator triggerTo(Action action) {
        if (action == null) throw new NullPointerException();
        if (action.getParamCount() == 1) return TriggerToOnOff;
        else if (action.getParamCount() == 0) return TriggerToTrigger;
        else if (action.getParamCount() == 2) return TriggerToOnOffStrength;
        else throw new IllegalArgumentException("Unrecognized action-class " + action.getClass().getCanonicalName());
    }
    public final Translator<H5ECommandInputTranslator0Args<H5ECommand1Args<Boolean>>> TriggerToOnOff = new Translator<>(this, "TriggerToOnOff", command -> {
        // A trigger carries no state, so each of these translators returns the same "on"
        // parameters every time it is called.
        return PARAM_True;
    });
    public final Translator<H5ECommandInputTranslator0Args<H5ECommand0Args>> TriggerToTrigger = new Translator<>(this, "TriggerToTrigger", command -> {
        return PARAMS_Trigger;
    });
    public final Translator<H5ECommandInputTranslator0Args<H5ECommand2Args<Boolean, Float>>> TriggerToOnOffStrength = new Translator<>(this, "TriggerToOnOffStrength", command -> {
        return PARAM_TruePower1;
    });

    //Analog to OnOffStrength
    @SuppressWarnings("unchecked")
    public Translator analogTo(Action action, boolean invert) {
        // When invert is true, the Inverse variants are chosen, which respond to negative analog
        // values; the parameter-count mapping is otherwise the same as in onOffTo.
        if (action == null) throw new NullPointerException();
        if (invert) {
            if (action.getParamCount() == 1) return OnOffStrengthToOnOffInverse;
            else if (action.getParamCount() == 0) return OnOffStrengthToTriggerInverse;
            else if (action.getParamCount() == 2) return OnOffStrengthToOnOffStrengthInverse;
            else throw new IllegalArgumentException("Unrecognized action-class " + action.getClass().getCanonicalName());
        } else {
            if (action.getParamCount() == 1) return OnOffStrengthToOnOff;
            else if (action.getParamCount() == 0) return OnOffStrengthToTrigger;
            else if (action.getParamCount() == 2) return OnOffStrengthToOnOffStrength;
            else throw new IllegalArgumentException("Unrecognized action-class " + action.getClass().getCanonicalName());
        }
    }
    public final Translator<H5ECommandInputTranslator2Args<Boolean, Float, H5ECommand1Args<Boolean>>> OnOffStrengthToOnOff = new Translator<>(this, "OnOffStrengthToOnOff", (command, flag, analogValue) -> {
        // Both the flag and a value strictly above 0.2 are needed: (true, 0.25) gives PARAM_True,
        // while (true, 0.2) or (false, 0.9) give PARAM_False.
        if (flag && analogValue > 0.2f) return PARAM_True;
        else return PARAM_False;
    });
    public final Translator<H5ECommandInputTranslator2Args<Boolean, Float, H5ECommand0Args>> OnOffStrengthToTrigger = new Translator<>(this, "OnOffStrengthToTrigger", (command, flag, analogValue) -> {
        if (flag && analogValue > 0.2f) return PARAMS_Trigger;
        else return null;
    });
    public final Translator<H5ECommandInputTranslator2Args<Boolean, Float, H5ECommand2Args<Boolean, Float>>> OnOffStrengthToOnOffStrength = new Translator<>(this, "OnOffStrengthToOnOffStrength", (command, flag, analogValue) -> {
        // Allocates a new parameter object per call and passes the flag and value through
        // unchanged, unlike the threshold translators, which return constants.
        return new H5ECommandParams2Args<>(flag, analogValue);
    });
    public final Translator<H5ECommandInputTranslator2Args<Boolean, Float, H5ECommand1Args<Boolean>>> OnOffStrengthToOnOffInverse = new Translator<>(this, "OnOffStrengthToOnOffInverse", (command, flag, analogValue) -> {
        // Mirror of the threshold check: (true, -0.5) gives PARAM_True, while (true, 0.5) or
        // (true, -0.2) give PARAM_False.
        if (flag && analogValue < -0.2f) return PARAM_True;
        else return PARAM_False;
    });
    public final Translator<H5ECommandInputTranslator2Args<Boolean, Float, H5ECommand0Args>> OnOffStrengthToTriggerInverse = new Translator<>(this, "OnOffStrengthToTriggerInverse", (command, flag, analogValue) -> {
        if (flag && analogValue < -0.2f) return PARAMS_Trigger;
        else return null;
    });
    public final Translator<H5ECommandInputTranslator2Args<Boolean, Float, H5ECommand2Args<Boolean, Float>>> OnOffStrengthToOnOffStrengthInverse = new Translator<>(this, "OnOffStrengthToOnOffStrengthInverse", (command, flag, analogValue) -> {
        // Negates the value, so (true, -0.7) becomes (true, 0.7).
        return new H5ECommandParams2Args<>(flag, -analogValue);
    });

    @SuppressWarnings("unchecked")
    public Translator invertAnalogTranslator(Translator translator) {
        // Matches by identity against this instance's six analog translators. Applying it twice
        // returns the original translator. Trigger, on/off and multi-action translators throw.
        if (translator == null) throw new NullPointerException();
        if (translator == OnOffStrengthToOnOff) return OnOffStrengthToOnOffInverse;
        else if (translator == OnOffStrengthToOnOffInverse) return OnOffStrengthToOnOff;
        else if (translator == OnOffStrengthToTrigger) return OnOffStrengthToTriggerInverse;
        else if (translator == OnOffStrengthToTriggerInverse) return OnOffStrengthToTrigger;
        else if (translator == OnOffStrengthToOnOffStrength) return OnOffStrengthToOnOffStrengthInverse;
        else if (translator == OnOffStrengthToOnOffStrengthInverse) return OnOffStrengthToOnOffStrength;
        else throw new IllegalArgumentException("Unrecognized translator " + translator);
    }

    //Multi actions
    @SuppressWarnings("unchecked")
    public final Translator<H5ECommandInputTranslator0Args<H5ECommand0Args>> MultiAction = new Translator<>(this, "MULTI_ACTION", command -> {
        // Registered under "MULTI_ACTION" rather than its field name, so byName needs that key. It
        // always yields trigger parameters.
        return PARAMS_Trigger;
    });

    /**
     * An exact, case-sensitive map lookup that returns null for a name no translator registered.
     */
    public Translator byName(String translatorName) {
        return translatorMap.get(translatorName);
    }

}
