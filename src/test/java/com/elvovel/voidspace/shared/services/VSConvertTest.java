package com.elvovel.voidspace.shared.services;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Lengths in centimetres shown at the game's 13.12336 pixels a metre. */
public class VSConvertTest {

    @Test
    public void centimetresArePixelsAtAHundredthOfAMetre() {
        assertEquals(0.1312336f, VSConvert.centimetersToPixels(1f), 1e-6f);
        assertEquals(13.12336f, VSConvert.centimetersToPixels(100f), 1e-4f);
    }
}
