package com.elvovel.networking.framework;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.Strings;

/**
 * Shared validator instances plus factories. Every rejection throws IllegalArgumentException.
 */
public class FieldValidators {

    // Null
    private static final FieldValidator notNull = value -> {
        if (value == null)
            throw new IllegalArgumentException("Field value can't be null");
        return value;
    };

    // Strings
    private static final FieldValidator<String> notEmpty = value -> {
        // Null is tested first so the null case gets its own message.
        if (value == null)
            throw new IllegalArgumentException("Field value can't be null");
        if (Strings.isEmpty(value))
            throw new IllegalArgumentException("Field value can't be empty. Is \"" + value + "\"");
        return value;
    };


    // ---- Float Validators ----

    // > 0.0f

    /**
     * For automatic validation via entity aspect listeners.
     * The value is not allowed to be NULL.
     */
    private static final FieldValidator<Float> greaterThanZero_Float = value -> {
        if (value == null)
            throw new IllegalArgumentException("Field value can't be null");
        if (value <= 0f)
            throw new IllegalArgumentException("Field value must be greater than 0. Is " + value);
        return value;
    };
    /**
     * For automatic validation via entity aspect listeners.
     * The value is allowed to be NULL.
     */
    private static final FieldValidator<Float> greaterThanZeroOrNull_Float = value -> {
        if (value == null)
            return null;
        if (value <= 0f)
            throw new IllegalArgumentException("Field value must be greater than 0. Is " + value);
        return value;
    };

    // > 0

    /**
     * For automatic validation via entity aspect listeners.
     * The value is not allowed to be NULL.
     */
    private static final FieldValidator<Integer> greaterThanZero_Int = value -> {
        if (value == null)
            throw new IllegalArgumentException("Field value can't be null");
        if (value <= 0)
            throw new IllegalArgumentException("Field value must be greater than 0. Is " + value);
        return value;
    };

    // >= 0.0f

    /**
     * For automatic validation via entity aspect listeners.
     * The value is not allowed to be NULL.
     */
    private static final FieldValidator<Float> greaterOrEqualToZero_Float = value -> {
        if (value == null)
            throw new IllegalArgumentException("Field value can't be null");
        if (value < 0f)
            throw new IllegalArgumentException("Field value must be greater than or equal to 0. Is " + value);
        return value;
    };
    /**
     * For automatic validation via entity aspect listeners.
     * The value is allowed to be NULL.
     */
    private static final FieldValidator<Float> greaterOrEqualToZeroOrNull_Float = value -> {
        if (value == null)
            return null;
        if (value < 0f)
            throw new IllegalArgumentException("Field value must be greater than or equal to 0. Is " + value);
        return value;
    };

    // >= 0

    /**
     * For automatic validation via entity aspect listeners.
     * The value is allowed to be NULL.
     */
    private static final FieldValidator<Integer> greaterOrEqualToZeroOrNull_Int = value -> {
        if (value == null)
            return null;
        if (value < 0)
            throw new IllegalArgumentException("Field value must be greater than or equal to 0. Is " + value);
        return value;
    };
    /**
     * For automatic validation via entity aspect listeners.
     * The value is not allowed to be NULL.
     */
    private static final FieldValidator<Integer> greaterOrEqualToZero_Int = value -> {
        if (value == null)
            throw new IllegalArgumentException("Field value can't be null");
        if (value < 0)
            throw new IllegalArgumentException("Field value must be greater than or equal to 0. Is " + value);
        return value;
    };

    // >= 0

    /**
     * For automatic validation via entity aspect listeners.
     * The value is not allowed to be NULL.
     */
    private static final FieldValidator<Long> greaterOrEqualToZero_Long = value -> {
        if (value == null)
            throw new IllegalArgumentException("Field value can't be null");
        if (value < 0)
            throw new IllegalArgumentException("Field value must be greater than or equal to 0. Is " + value);
        return value;
    };

    // ---- UPVector Validators ----

    /**
     * For automatic validation via entity aspect listeners.
     * The value is not allowed to be NULL.
     */
    private static final FieldValidator<UPVector> notNullOrNaN_UPVector = value -> {
        if (value == null)
            throw new IllegalArgumentException("Field value can't be null");
        if (Float.isNaN(value.x) || Float.isNaN(value.y))
            throw new IllegalArgumentException("Field value can't be NaN. Is x=" + value.x + ", y=" + value.y);
        return value;
    };

    /**
     * For automatic validation via entity aspect listeners.
     * The value is allowed to be NULL.
     */
    private static final FieldValidator<UPVector> notNaN_UPVector = value -> {
        if (value == null)
            return null;
        if (Float.isNaN(value.x) || Float.isNaN(value.y))
            throw new IllegalArgumentException("Field value can't be NaN. Is x=" + value.x + ", y=" + value.y);
        return value;
    };

    // ---- Float Validators ----

    /**
     * For automatic validation via entity aspect listeners.
     * The value is not allowed to be NULL.
     */
    private static final FieldValidator<Float> notNullOrNaN_Float = value -> {
        if (value == null)
            throw new IllegalArgumentException("Field value can't be null");
        if (Float.isNaN(value))
            throw new IllegalArgumentException("Field value can't be NaN. Is " + value);
        return value;
    };

    /**
     * For automatic validation via entity aspect listeners.
     * The value is allowed to be NULL.
     */
    private static final FieldValidator<Float> notNaN_Float = value -> {
        if (value == null)
            return null;
        if (Float.isNaN(value))
            throw new IllegalArgumentException("Field value can't be NaN. Is " + value);
        return value;
    };

    /**
     * The class argument only drives type inference; the same shared instance is returned for
     * every type.
     */
    public static <T> FieldValidator<T> notNull(Class<T> type) {
        return notNull;
    }

    public static <T> FieldValidator<T> notNull() {
        return notNull;
    }

    /**
     * For automatic validation via entity aspect listeners.
     * The value is not allowed to be NULL, not allowed to be empty.
     */
    public static FieldValidator<String> notEmpty() {
        return notEmpty;
    }

    /**
     * For automatic validation via entity aspect listeners.
     * The value is not allowed to be NULL.
     */
    public static FieldValidator<Float> greaterThanZero() {
        return greaterThanZero_Float;
    }

    /**
     * For automatic validation via entity aspect listeners.
     * The value is allowed to be NULL.
     */
    public static FieldValidator<Float> greaterThanZeroOrNull() {
        return greaterThanZeroOrNull_Float;
    }

    /**
     * For automatic validation via entity aspect listeners.
     * The value is not allowed to be NULL.
     */
    public static FieldValidator<Integer> greaterThanZero_Int() {
        return greaterThanZero_Int;
    }

    /**
     * For automatic validation via entity aspect listeners.
     * The value is not allowed to be NULL.
     */
    public static FieldValidator<Float> greaterOrEqualToZero() {
        return greaterOrEqualToZero_Float;
    }

    /**
     * For automatic validation via entity aspect listeners.
     * The value IS allowed to be NULL.
     */
    public static FieldValidator<Float> greaterOrEqualToZeroOrNull() {
        return greaterOrEqualToZeroOrNull_Float;
    }

    /**
     * For automatic validation via entity aspect listeners.
     * The value IS allowed to be NULL.
     */
    public static FieldValidator<Integer> greaterOrEqualToZeroOrNull_Int() {
        return greaterOrEqualToZeroOrNull_Int;
    }

    /**
     * For automatic validation via entity aspect listeners.
     * The value is not allowed to be NULL.
     */
    public static FieldValidator<Integer> greaterOrEqualToZero_Int() {
        return greaterOrEqualToZero_Int;
    }

    /**
     * For automatic validation via entity aspect listeners.
     * The value is not allowed to be NULL.
     */
    public static FieldValidator<Long> greaterOrEqualToZero_Long() {
        return greaterOrEqualToZero_Long;
    }

    /**
     * For automatic validation via entity aspect listeners.
     * The value is not allowed to be NULL, not allowed to have NaN in any of its vector dimensions.
     */
    public static FieldValidator<UPVector> notNullOrNaN_UPVector() {
        return notNullOrNaN_UPVector;
    }

    /**
     * For automatic validation via entity aspect listeners.
     * The value IS allowed to be NULL, not allowed to have NaN in any of its vector dimensions.
     */
    public static FieldValidator<UPVector> notNaN_UPVector() {
        return notNaN_UPVector;
    }

    /**
     * For automatic validation via entity aspect listeners.
     * The value is not allowed to be NULL, not allowed to be NaN.
     */
    public static FieldValidator<Float> notNullOrNaN_Float() {
        return notNullOrNaN_Float;
    }

    /**
     * For automatic validation via entity aspect listeners.
     * The value IS allowed to be NULL, not allowed to be NaN.
     */
    public static FieldValidator<Float> notNaN_Float() {
        return notNaN_Float;
    }

    /**
     * For automatic validation via entity aspect listeners.
     * The value IS allowed to be NULL.
     */
    public static FieldValidator<String> colorStringOrNull() {
        // Empty input is normalized to null instead of being rejected.
        return value -> {
            if (value == null)
                return null;
            if (value.isEmpty())
                return null;

            return validateColorString(value);
        };
    }

    /**
     * For automatic validation via entity aspect listeners.
     * The value is NOT allowed to be NULL.
     */
    public static FieldValidator<String> colorString() {
        // Null or empty input is rejected by notEmpty before the format check.
        return value -> validateColorString(notEmpty().validate(value));
    }

    /**
     * Accepts six hex digits with an optional leading '#', in either case. Returns the value
     * uppercased with a '#' prefix, so "ff00aa" becomes "#FF00AA".
     */
    private static String validateColorString(String s) {
        s = s.toUpperCase();
        if (!s.matches("#?[0-9A-F]{6}"))
            throw new IllegalArgumentException("Value " + s + " must be a valid color String");
        return !s.startsWith("#") ? "#" + s : s;
    }

    /**
     * Creates a FieldValidator to limit the allowed range of values
     *
     * @param includeLow  If TRUE, low parameter will be used inclusively (MIN = (value >= low)), otherwise exclusively (MIN = (value > low))
     * @param includeHigh If TRUE, high parameter will be used inclusively (MAX = (value <= high)), otherwise exclusively (MAX = (value < high))
     * @param allowNull   If TRUE, ignore any NULL values, otherwise raise an exception
     */
    public static FieldValidator<Float> limitValues(float low, float high, boolean includeLow, boolean includeHigh, boolean allowNull) {
        // Bounds are checked once, when the validator is created, not on each value.
        Dev.check(high > low); // nonsense otherwise
        return value -> {
            // Checked before the null return so a disallowed null throws rather than passing.
            if (!allowNull && value == null)
                throw new IllegalArgumentException("Field value can't be null");
            if (value == null)
                return value;
            if (includeLow) {
                if (value < low)
                    throw new IllegalArgumentException("Field value must be greater than or equal to " + low + ". Is " + value);
            } else {
                if (value <= low)
                    throw new IllegalArgumentException("Field value must be greater than " + low + ". Is " + value);
            }
            if (includeHigh) {
                if (value > high)
                    throw new IllegalArgumentException("Field value must be less than or equal to " + high + ". Is " + value);
            } else {
                if (value >= high)
                    throw new IllegalArgumentException("Field value must be less than " + high + ". Is " + value);
            }
            return value;
        };
    }

    /**
     * Creates a FieldValidator to limit the allowed range of values,
     * using inclusive bounds (MIN = (value >= low)), and not allowing
     * NULL values.
     */
    public static FieldValidator<Float> limitValues(float low, float high) {
        return limitValues(low, high, true, true, false);
    }
}
