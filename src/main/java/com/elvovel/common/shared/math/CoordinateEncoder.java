/*
 * Packs two int coordinates into one long and unpacks them again. Each coordinate is first shifted
 * by an offset, then the bits of the two are interleaved. encoderSigned and MAX_ENCODER use offset
 * MAX_VALUE / 2 so negative coordinates become non-negative, while encoderUnsigned uses zero.
 */
package com.elvovel.common.shared.math;

public class CoordinateEncoder {

    public static final int MAX_BITS = 30;
    /**
     * Equals 2^30, which is 1073741824.
     */
    public static final int MAX_VALUE = 1 << MAX_BITS;

    public static final CoordinateEncoder encoderSigned = new CoordinateEncoder();
    public static final CoordinateEncoder encoderUnsigned = new CoordinateEncoder(0);
    public static final CoordinateEncoder MAX_ENCODER = new CoordinateEncoder(MAX_VALUE / 2);


    private final int offset;

    public CoordinateEncoder() {
        this(MAX_VALUE / 2);
    }

    public CoordinateEncoder(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public long encodeLocHash(int x, int y) {
        long lx = (long) x + (long) offset;
        long ly = (long) y + (long) offset;
        // The sums are made in long, so x + offset cannot wrap before this range test.
        if (lx < 0 || ly < 0 || lx > MAX_VALUE || ly > MAX_VALUE)
            throw new IllegalArgumentException("The encoder only works with up to " + MAX_BITS + " bit values including offset. Provided: x=" + x + ", y=" + y + ", offset=" + offset);

        // interleave the bits of x (odd positions) and y (even positions)
        long locHash = 0;
        for (int i = 0; i <= MAX_BITS; i++) {
            // With offset 0, x=1, y=1 gives 3 (x to bit 1, y to bit 0), and x=2, y=0 gives 8.
            locHash |= ((((1 << i) & lx) << (i + 1)) |
                    (((1 << i) & ly) << (i)));
        }

        return locHash;
    }

    public int[] decodeLocHash(long locHash) {
        // de-interleave the odd bits into x and the even bits into y
        long lx = 0;
        long ly = 0;
        for (int i = 0; i <= MAX_BITS; i++) {
            lx |= ((((1L << (i * 2 + 1)) & locHash) >> (i + 1)));
            ly |= ((((1L << (i * 2)) & locHash) >> (i)));
        }
        // Subtracting the offset restores negative values: with offset 2^29, a stored 2^29 - 5
        // decodes to -5.
        return new int[]{(int) (lx - offset), (int) (ly - offset)};
    }
}
