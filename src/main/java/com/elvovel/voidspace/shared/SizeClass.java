/*
 * Four numbered size classes whose number is the constant's declaration position, looked up from
 * numeric strings or integer keys.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.common.shared.util.Dev;

public enum SizeClass {
    CLASS_0,
    CLASS_1,
    CLASS_2,
    CLASS_3;

    public int getNum() {
        return ordinal();
    }

    public String getNumString() {
        return String.valueOf(getNum());
    }

    public String getCategoryName() {
        return "Class " + getNum();
    }

    public static SizeClass forString(String str) {
        Dev.checkNotNull(str);
        // Non-numeric text makes parseInt throw NumberFormatException; "2" resolves to CLASS_2.
        int num = Integer.parseInt(str);
        return forKey(num);
    }

    public static SizeClass forKey(Integer num) {
        Dev.check(num >= 0 && num < SizeClass.values().length);
        return SizeClass.values()[num];
    }
}
