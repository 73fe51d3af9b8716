/*
 * Checks UPVector rotation, signed angles in degrees and radians, distances, offsetting and
 * normalizing. It also checks the CRC-32 checksum against its known check value and a Base58
 * encode and decode round trip.
 */
package com.elvovel.common.shared.math;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class UPVectorTest {

    @Test
    public void rotationAndDistance() {
        UPVector up = new UPVector(0f, 1f);
        // Rotating (0,1) by +90 degrees turns it counter-clockwise to (-1,0).
        UPVector left = up.rotateDeg(90f);
        assertEquals(-1f, left.x, 1e-6f);
        assertEquals(0f, left.y, 1e-6f);
        // angleDeg gives the signed angle of this vector measured from its argument, positive
        // counter-clockwise. Left is a quarter turn counter-clockwise of up, giving 90, and up
        // turned 45 degrees clockwise gives -45.
        assertEquals(90f, left.angleDeg(up), 1e-4f);
        assertEquals(-45f, up.rotateDeg(-45f).angleDeg(up), 1e-4f);

        UPVector a = new UPVector(1f, 2f);
        UPVector b = new UPVector(4f, 6f);
        // From (1,2) to (4,6), dx is 3 and dy is 4, so the distance is 5 and distance2 is the
        // square, 25.
        assertEquals(5f, a.distance(b), 0f);
        assertEquals(25f, a.distance2(b), 0f);
        assertEquals(5f, a.distance(4f, 6f), 0f);
        // (4,6) - (1,2) = (3,4), and normalizing gives length 1.
        assertEquals(1f, b.subtract(a).norm().length(), 1e-6f);
    }

    @Test
    public void offsetAndAngleInRadians() {
        UPVector right = new UPVector(1f, 0f);
        UPVector up = new UPVector(0f, 1f);
        assertEquals(new UPVector(3f, 1f), up.add(3f, 0f));
        // right turns a quarter counter-clockwise to point up, the same turn angleDeg gives
        assertEquals((float) Math.toRadians(up.angleDeg(right)), right.angle(up), 1e-6f);
        // Turning up to point right is a quarter turn clockwise, so the result is -π/2.
        assertEquals((float) -Math.PI / 2, up.angle(right), 1e-6f);
    }

    @Test
    public void standardChecksumAndBase58() {
        PureJavaCrc32 crc = new PureJavaCrc32();
        crc.update("123456789".getBytes(StandardCharsets.US_ASCII));
        // 0xCBF43926 is the well-known CRC-32 check value for the ASCII bytes "123456789".
        assertEquals(0xCBF43926L, crc.getValue());

        // The two leading zero bytes have to survive the round trip, which a plain number
        // conversion would drop.
        byte[] bytes = {0, 0, 0x28, 0x7f, (byte) 0xb4, (byte) 0xcd};
        assertEquals("11233QC4", Base58.encode(bytes));
        assertArrayEquals(bytes, Base58.decode("11233QC4"));
    }
}
