package com.elvovel.common.shared.util;

/**
 * Number formatting that needs no java.text (so it also works in browser builds): a dot as
 * decimal separator, no grouping.
 */
public class NumberFormat {

    private static final NumberFormat defaultInstance = new NumberFormat();

    public static NumberFormat getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * The value rounded half away from zero to exactly the given number of decimals, e.g.
     * decimalFormat(1.5, 2) is "1.50".
     */
    public String decimalFormat(double value, int decimals) {
        return decimalFormat(value, decimals, false);
    }

    /**
     * As {@link #decimalFormat(double, int)}; with trimZeros, trailing zeros of the fraction (and
     * a then bare dot) are dropped, so 1.50 becomes "1.5" and 2.00 becomes "2".
     */
    public String decimalFormat(double value, int decimals, boolean trimZeros) {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return String.valueOf(value);
        long factor = 1;
        for (int i = 0; i < decimals; i++)
            factor *= 10;
        long scaled = Math.round(Math.abs(value) * factor);
        boolean negative = value < 0 && scaled != 0;

        StringBuilder sb = new StringBuilder();
        if (negative)
            sb.append('-');
        sb.append(scaled / factor);
        if (decimals > 0) {
            String fraction = Long.toString(scaled % factor);
            StringBuilder digits = new StringBuilder();
            for (int i = fraction.length(); i < decimals; i++)
                digits.append('0');
            digits.append(fraction);
            if (trimZeros) {
                int end = digits.length();
                while (end > 0 && digits.charAt(end - 1) == '0')
                    end--;
                digits.setLength(end);
            }
            if (digits.length() > 0)
                sb.append('.').append(digits);
        }
        return sb.toString();
    }
}
