/*
 * Fills a map supplied by the caller that maps display names to InspectorParameter entries shown
 * in an inspection view. Overloads that take a field read it first, return without adding anything
 * when the value is null, and colour the entry by rarity. That rarity comes from the owning
 * aspect's core-aspect rarity table, and the base colour is used when no rarity is found.
 * Overloads that take plain values use a colour passed in, or the default of
 * InspectorParameterString. Float variants funnel into the two doAddInfoFloat methods and gauges
 * into doAddInfoGauge, and every path ends in addToMap.
 */
package com.elvovel.voidspace.shared;

import com.badlogic.gdx.graphics.Color;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.common.shared.util.VoidspaceNumberFormat;
import com.elvovel.gamecomponents.client.dialogs.inventory.InspectorParameter;
import com.elvovel.gamecomponents.client.dialogs.inventory.InspectorParameterGauge;
import com.elvovel.gamecomponents.client.dialogs.inventory.InspectorParameterString;
import com.elvovel.gamecomponents.client.dialogs.inventory.Rarity;
import com.elvovel.networking.framework.DisplayTimeUnit;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.types.Field;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;

import java.util.Map;

public class InspectionInfoCollectorImpl implements InspectionInfoCollector {
    /**
     * The map passed in is stored as is and written to directly, so the caller sees each entry as
     * soon as it is added.
     */
    private final Map<String, InspectorParameter> map;

    public InspectionInfoCollectorImpl(Map<String, InspectorParameter> map) {
        this.map = map;
    }

    @Override
    public void addInfoFloat(String name, SimpleField<Float> field) {
        // A factor of 1 and a null unit lead to plain formatting with no unit text.
        addInfoFloat(name, field, 1, null);
    }

    @Override
    public void addInfoFloat(String name, SimpleField<Float> field, String unit) {
        addInfoFloat(name, field, 1, unit);
    }

    @Override
    public void addInfoFloat(String name, float value) {
        // Delegates to the float-with-unit overload with an empty unit; no null check and no
        // rarity colour apply on this path.
        addInfoFloat(name, value, "");
    }

    @Override
    public void addInfoFloat(String name, SimpleField<Float> field, float displayFactor, String unit) {
        doAddInfoFloat(name, field, displayFactor, unit, false);
    }

    @Override
    public void addInfoFloatWithPrefix(String name, SimpleField<Float> field, String unit) {
        // Uses prefixed formatting, where the unit is appended with no space.
        doAddInfoFloat(name, field, 1, unit, true);
    }

    @Override
    public void addInfoFloatWithPrefix(String name, float value, String unit, Color color) {
        doAddInfoFloat(name, unit, true, value, color);
    }

    @Override
    public void addInfoFloatRateWithPrefix(String name, SimpleField<Float> field, String nominatorUnit, DisplayTimeUnit denominatorTimeUnit) {
        Float value = field.get();
        if (value == null) return;
        // The rarity colour is taken from the field before it is unwrapped into a plain float.
        Color color = getRarityColor(field);

        addInfoFloatRateWithPrefix(name, value, nominatorUnit, denominatorTimeUnit, color);
    }

    @Override
    public void addInfoFloatRateWithPrefix(String name, float value, String nominatorUnit, DisplayTimeUnit denominatorTimeUnit, Color color) {
        // Scales the value by the time unit's denominator factor; for example, a value of 0.5 with
        // a factor of 60 displays as 30.
        float displayValue = denominatorTimeUnit.getFactorAsDenominator()*value;

        // Builds a combined unit such as nominator + "/" + the time unit's symbol and always
        // formats with a prefix.
        doAddInfoFloat(name, nominatorUnit+"/"+denominatorTimeUnit.getSymbol(), true, displayValue, color);
    }

    @Override
    public void addInfoFloatGaugeWithPrefix(String name, SimpleField<Float> currentValue, SimpleField<Float> maxValue, String unit) {
        Float currentValueObj = currentValue.get();
        Float maxValueObj = maxValue.get();

        if (currentValueObj == null || maxValueObj == null) return;

        // Colours the gauge by the rarity of the max field, not the current one.
        Color color = getRarityColor(maxValue);

        doAddInfoGauge(name, currentValueObj, maxValueObj, unit, color);
    }

    @Override
    public void addInfoFloatGaugeWithPrefix(String name, float currentValue, Float maxValue, String unit, Color color) {
        doAddInfoGauge(name, currentValue, maxValue, unit, color);
    }

    private void doAddInfoGauge(String name, float currentValue, Float maxValue, String unit, Color color) {
        // The max value is formatted first so that the current value can be formatted relative to
        // it.
        VoidspaceNumberFormat.FormattedValue maxFormatted = VoidspaceNumberFormat.formatValue(maxValue);
        VoidspaceNumberFormat.FormattedValue currentFormatted = VoidspaceNumberFormat.formatSame(currentValue, maxFormatted);

        // Only the max value's text carries the prefix; nullToEmpty lets a null unit add nothing.
        String summaryText = currentFormatted.numberOnly()+"/"+maxFormatted.numberWithPrefix()+ Strings.nullToEmpty(unit);
        addToMap(name, new InspectorParameterGauge(currentValue, maxValue, summaryText, color));
    }

    private void doAddInfoFloat(String name, SimpleField<Float> field, float displayFactor, String unit, boolean prefix) {
        Float value = field.get();
        if (value == null) return;
        Color color = getRarityColor(field);

        // Applies the display factor before formatting; for example, 0.25 with a factor of 100
        // shows as 25.
        float displayValue = value*displayFactor;

        doAddInfoFloat(name, unit, prefix, displayValue, color);
    }

    private void doAddInfoFloat(String name, String unit, boolean prefix, float displayValue, Color color) {
        String displayString;

        // Chooses among three formats: prefixed number plus unit with no space, plain number plus
        // a space and the unit, or a plain number when the unit is null.
        if (unit != null) {
            if (prefix) {
                displayString = VoidspaceNumberFormat.prefixed(displayValue)+unit;
            } else {
                displayString = VoidspaceNumberFormat.format(displayValue) + " " + unit;
            }
        } else {
            displayString = VoidspaceNumberFormat.format(displayValue);
        }
        addToMap(name, new InspectorParameterString(displayString, color));
    }

    private void addToMap(String name, InspectorParameter parameter) {
        // put replaces any earlier entry with the same name, so the last call for a name wins.
        map.put(name, parameter);
    }

    @Override
    public void addInfoString(String name, SimpleField<String> field) {
        String value = field.get();
        // Values that Strings.isEmpty rejects add no entry.
        if (Strings.isEmpty(value)) return;
        addToMap(name, new InspectorParameterString(value, getRarityColor(field)));
    }

    @Override
    public void addInfoString(String name, String value) {
        if (Strings.isEmpty(value)) return;
        addToMap(name, new InspectorParameterString(value));
    }

    @Override
    public void addInfoString(String name, String value, Color color) {
        if (Strings.isEmpty(value)) return;
        addToMap(name, new InspectorParameterString(value, color));
    }

    @Override
    public void addInfoString(String name, Color color) {
        // Adds an entry with empty text, so only the colour is shown.
        addToMap(name, new InspectorParameterString("", color));
    }

    @Override
    public void addInfoFloat(String name, float value, String unit) {
        // Appends the unit after a space with no null check, and uses the InspectorParameterString
        // default colour.
        addToMap(name, new InspectorParameterString(VoidspaceNumberFormat.format(value)+" "+unit));
    }

    @Override
    public void addInfoFloat(String name, float value, String unit, Color color) {
        addToMap(name, new InspectorParameterString(VoidspaceNumberFormat.format(value)+" "+unit, color));
    }

    @Override
    public void addInfoInt(String name, SimpleField<Integer> field, String unit) {
        Integer value = field.get();
        if (value == null) return;
        String displayString;

        // A null unit shows the bare integer; otherwise a space separates the number from the
        // unit.
        if (unit != null) {
            displayString = value + " " + unit;
        } else {
            displayString = value.toString();
        }
        addToMap(name, new InspectorParameterString(displayString, getRarityColor(field)));
    }

    //======================
    //Getter Methods
    //======================

    @Override
    public Color getRarityColor(Field<?> field) {
        // A rarity string that is not the name of a Rarity constant makes valueOf throw
        // IllegalArgumentException.
        String rarityString = getRarityString(field);
        if (rarityString != null) {
            return Rarity.valueOf(rarityString).getColor();
        } else {
            return InspectorParameter.BASE_COLOR;
        }
    }

    private String getRarityString(Field<?> field) {
        UPAspect<?> aspect = TypeAccessHelper.getAspect(field);
        // Builds the lookup key as the aspect code, a colon and the field name; a key missing from
        // the rarity map yields null and therefore the base colour.
        String key = aspect.getCode()+":"+field.getName();
        return aspect.getObject().getCoreAspect().getFieldRarities().get(key);
    }


}
