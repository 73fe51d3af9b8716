/*
 * Holds the display data for one gauge: key, name, lowercase category, icon keys, value, limit,
 * text, color, and an operator that decides when the gauge is critical. The constructor replaces
 * each null argument with a default, and checkCritical compares the value against the limit with
 * that operator.
 */
package com.elvovel.voidspace.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GaugeData {
    public enum Category {
        NONE,
        SHIP,
        CHARACTER,
        BASE,
        EQUIPMENT,
    }

    private final String key;
    private final String category;
    public String name;
    private final List<String> iconKeys = new ArrayList<>();
    public Float value;
    public Float limit;
    public String text;
    private final Operator operator;
    private final GaugeColor color;

    /**
     * Defaults are key "default", name "error", category NONE (stored as "none"), value and limit
     * 0, operator LESS_THAN and color BLUE. A null icon array leaves the list empty.
     */
    public GaugeData(String key, String name, Category category, Float value, Float limit, Operator operator, GaugeColor color, String... iconKeys) {
        key = key == null ? "default" : key;
        this.key = key;
        this.name = name == null ? "error" : name;
        category = category == null ? Category.NONE : category;
        // Stored as the lowercase enum name, so EQUIPMENT becomes "equipment".
        this.category = category.name().toLowerCase();
        if (iconKeys != null) {
            this.iconKeys.addAll(Arrays.asList(iconKeys));
        }
        this.value = value == null ? 0f : value;
        this.limit = limit == null ? 0f : limit;
        operator = operator == null ? Operator.LESS_THAN : operator;
        this.operator = operator;
        color = color == null ? GaugeColor.BLUE : color;
        this.color = color;
    }

    public boolean checkCritical() {
        // value and limit are public and can be set to null after construction, so they are
        // checked again here.
        if (operator == null || value == null || limit == null) {
            return false;
        }
        // The value is the left operand: with LESS_THAN, a value of 20 and a limit of 25 gives 20
        // < 25, so the gauge is critical.
        return operator.evaluate(value, limit);
    }

    public String getKey() {
        return key;
    }

    public String getCategory() {
        return category;
    }

    public List<String> getIconKeys() {
        // Returns the live list, so changes made by a caller affect this gauge.
        return iconKeys;
    }

    public GaugeColor getGaugeColor() {
        return color;
    }

    public enum Operator {
        GREATER_THAN, LESS_THAN, EQUAL, GREATER_EQUAL, LESS_EQUAL;

        public boolean evaluate(float arg1, float arg2) {
            switch (this) {
                case GREATER_THAN:
                    return arg1 > arg2;
                case LESS_THAN:
                    return arg1 < arg2;
                case EQUAL:
                    return arg1 == arg2;
                case GREATER_EQUAL:
                    return arg1 >= arg2;
                case LESS_EQUAL:
                    return arg1 <= arg2;
                default:
                    return false;
            }
        }
    }

    public enum GaugeColor {
        BLUE, GREEN, RED, YELLOW
    }
}
