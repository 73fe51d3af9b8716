package com.elvovel.common.shared.util;

/**
 * Numbers as the game shows them: fewer decimals for larger values, and optionally scaled to a
 * metric prefix (1500 W as "1.5kW").
 */
public final class VoidspaceNumberFormat {

    private static final String[] PREFIXES = {"", "k", "M", "G", "T"};

    private VoidspaceNumberFormat() {
    }

    /**
     * A scaled number together with the prefix of its scale.
     */
    public static class FormattedValue {
        private final float scale;
        private final String prefix;
        private final String number;

        FormattedValue(float scale, String prefix, String number) {
            this.scale = scale;
            this.prefix = prefix;
            this.number = number;
        }

        public String numberOnly() {
            return number;
        }

        public String numberWithPrefix() {
            return number + prefix;
        }
    }

    /**
     * Two decimals below 10, one below 100, none above; trailing zeros dropped (3.14, 42.5,
     * 1234).
     */
    public static String format(float value) {
        float abs = Math.abs(value);
        int decimals = abs < 10 ? 2 : abs < 100 ? 1 : 0;
        return NumberFormat.getDefaultInstance().decimalFormat(value, decimals, true);
    }

    /**
     * The value scaled to the largest prefix (k, M, G, T) it reaches, followed by the prefix:
     * 1500 gives "1.5k", 999 gives "999".
     */
    public static String prefixed(float value) {
        return formatValue(value).numberWithPrefix();
    }

    public static FormattedValue formatValue(float value) {
        int index = 0;
        float scale = 1;
        float abs = Math.abs(value);
        while (index < PREFIXES.length - 1 && abs >= scale * 1000) {
            scale *= 1000;
            index++;
        }
        return new FormattedValue(scale, PREFIXES[index], format(value / scale));
    }

    /**
     * The value on the scale of another formatted value, so both can share its prefix, as in
     * "0.5/1.5kW".
     */
    public static FormattedValue formatSame(float value, FormattedValue reference) {
        return new FormattedValue(reference.scale, reference.prefix, format(value / reference.scale));
    }
}
