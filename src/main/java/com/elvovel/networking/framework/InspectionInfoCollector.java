/*
 * Declares the calls an object inspection panel's collector receives to list details as labelled
 * strings, numbers, gauges and rates. Values come either as plain numbers or strings, or as
 * SimpleField instances, with optional units, color, prefix, scale or time unit. Implementations
 * decide the layout and formatting. getRarityColor lets callers ask the collector for a color tied
 * to a given field.
 */
package com.elvovel.networking.framework;

import com.badlogic.gdx.graphics.Color;
import com.elvovel.networking.framework.types.Field;
import com.elvovel.networking.framework.types.SimpleField;

/**
 * An interface that defines the methods provided to an object that handles information collection for displaying object
 * related data within UI elements (typically an info panel)
 */
@SuppressWarnings("SameParameterValue")
public interface InspectionInfoCollector {

    void addInfoString(String value, Color color);

    void addInfoString(String label, String value, Color color);

    void addInfoString(String label, String value);

    void addInfoString(String label, SimpleField<String> field);

    void addInfoInt(String desc, SimpleField<Integer> field, String units);

    void addInfoFloat(String desc, SimpleField<Float> field);

    void addInfoFloat(String desc, SimpleField<Float> field, String units);

    void addInfoFloat(String desc, SimpleField<Float> field, float scale, String units);

    void addInfoFloat(String desc, float amount, String units, Color color);

    void addInfoFloat(String desc, float amount, String units);

    void addInfoFloat(String desc, float amount);

    void addInfoFloatWithPrefix(String prefix, float amount, String units, Color color);

    void addInfoFloatWithPrefix(String prefix, SimpleField<Float> field, String units);

    /**
     * maxPot is a boxed Float here, unlike the plain float amount, so callers can pass null.
     */
    void addInfoFloatGaugeWithPrefix(String prefix, float amount, Float maxPot, String units, Color amountColor);

    /**
     * This gauge overload takes both the amount and the maximum as fields rather than fixed
     * numbers.
     */
    void addInfoFloatGaugeWithPrefix(String prefix, SimpleField<Float> amount, SimpleField<Float> maxPot, String units);

    /**
     * Rate overloads pass a DisplayTimeUnit alongside the units string and leave it to the
     * implementation to present the value against that unit.
     */
    void addInfoFloatRateWithPrefix(String prefix, SimpleField<Float> amount, String units, DisplayTimeUnit timeUnit);

    void addInfoFloatRateWithPrefix(String prefix, float amount, String units, DisplayTimeUnit timeUnit, Color amountColor);

    Color getRarityColor(Field<?> field);

}
