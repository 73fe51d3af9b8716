/*
 * Converts between bytes and Base58 text by repeated long division. encode treats the bytes as one
 * big base-256 number and divides by 58 until nothing is left. decode treats the digits as a
 * base-58 number and divides by 256. Both run through divmod on a working array. Leading zero
 * bytes and leading '1' characters map to each other one for one, outside the arithmetic.
 */
package com.elvovel.common.shared.math;

import java.util.Arrays;

/**
 * Base58 text encoding of bytes with the Bitcoin alphabet (no 0, O, I or l). Leading zero bytes
 * become leading '1's.
 */
public class Base58 {

    private static final char[] ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz".toCharArray();
    /**
     * Maps an ASCII character to its digit value, or to -1 for characters outside the alphabet.
     */
    private static final int[] INDEXES = new int[128];

    static {
        Arrays.fill(INDEXES, -1);
        for (int i = 0; i < ALPHABET.length; i++) {
            INDEXES[ALPHABET[i]] = i;
        }
    }

    public static String encode(byte[] input) {
        if (input.length == 0)
            return "";
        int zeros = 0;
        while (zeros < input.length && input[zeros] == 0)
            zeros++;
        // Copied because divmod overwrites the digits with the quotient.
        byte[] number = Arrays.copyOf(input, input.length);
        // Base58 needs about 1.37 characters per byte, so twice the input length leaves room;
        // digits are filled from the end backwards.
        char[] encoded = new char[input.length * 2];
        int outputStart = encoded.length;
        // Each pass divides by 58 and emits the remainder as the next lower digit. inputStart
        // moves past at most one leading zero byte per pass.
        for (int inputStart = zeros; inputStart < number.length; ) {
            encoded[--outputStart] = ALPHABET[divmod(number, inputStart, 256, 58)];
            if (number[inputStart] == 0)
                inputStart++;
        }
        // Because inputStart moves slowly, passes can continue after the value is already zero,
        // each adding a '1' in front; these are dropped before the real leading-zero '1's are
        // added.
        while (outputStart < encoded.length && encoded[outputStart] == ALPHABET[0])
            outputStart++;
        // Example: {0, 1} yields '2' from the division, then one '1' for the zero byte, giving
        // "12".
        while (--zeros >= 0)
            encoded[--outputStart] = ALPHABET[0];
        return new String(encoded, outputStart, encoded.length - outputStart);
    }

    /**
     * @throws IllegalArgumentException for a character outside the alphabet
     */
    public static byte[] decode(String input) {
        if (input.isEmpty())
            return new byte[0];
        byte[] input58 = new byte[input.length()];
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Characters of 128 and above would index past the table, so they are rejected here.
            int digit = c < 128 ? INDEXES[c] : -1;
            if (digit < 0)
                throw new IllegalArgumentException("Invalid Base58 character '" + c + "' at position " + i);
            input58[i] = (byte) digit;
        }
        int zeros = 0;
        while (zeros < input58.length && input58[zeros] == 0)
            zeros++;
        // Never too small, since each base-58 digit carries less than one byte.
        byte[] decoded = new byte[input.length()];
        int outputStart = decoded.length;
        for (int inputStart = zeros; inputStart < input58.length; ) {
            decoded[--outputStart] = divmod(input58, inputStart, 58, 256);
            if (input58[inputStart] == 0)
                inputStart++;
        }
        while (outputStart < decoded.length && decoded[outputStart] == 0)
            outputStart++;
        // The slots before outputStart were never written and are still zero, so stepping back by
        // zeros supplies the leading zero bytes: "12" decodes to {0, 1}.
        return Arrays.copyOfRange(decoded, outputStart - zeros, decoded.length);
    }

    /**
     * Divides the number held in digits[firstDigit..] (base `base`) by divisor in place and
     * returns the remainder.
     */
    private static byte divmod(byte[] number, int firstDigit, int base, int divisor) {
        int remainder = 0;
        for (int i = firstDigit; i < number.length; i++) {
            int digit = number[i] & 0xFF;
            // Stays at most 14847 in either direction, so int never overflows.
            int temp = remainder * base + digit;
            number[i] = (byte) (temp / divisor);
            remainder = temp % divisor;
        }
        // The remainder is below the divisor; in decode it can exceed 127 and turn negative as a
        // byte, which the caller stores as the raw byte.
        return (byte) remainder;
    }
}
