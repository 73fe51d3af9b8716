package com.elvovel.voidspace.shared.services;

public class VSConvert
{
    /**
     * For example, 1 cm becomes 1 / 100 × 13.12336 = 0.1312336 pixels.
     */
    public static float centimetersToPixels ( final float cm ) {
        return ( cm / 100f * 13.12336f );
    }

}
