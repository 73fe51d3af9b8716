package com.elvovel.common.shared.util;

import java.util.Random;

/**
 * Random numbers and strings. Integer ranges include both bounds; float ranges include the lower
 * bound and exclude the upper one. The forms without a Random use one shared generator.
 */
public final class RandomUtils {

    private static final Random random = new Random();
    private static final String DEFAULT_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private RandomUtils() {
    }

    /** 0 to range, both included. */
    public static int random(int range) {
        return random(random, range);
    }

    public static int random(Random rnd, int range) {
        return rnd.nextInt(range + 1);
    }

    /** start to end, both included. */
    public static int random(int start, int end) {
        return random(random, start, end);
    }

    public static int random(Random rnd, int start, int end) {
        return start + rnd.nextInt(end - start + 1);
    }

    /** 0 (included) to range (excluded). */
    public static float random(float range) {
        return random(random, range);
    }

    public static float random(Random rnd, float range) {
        return rnd.nextFloat() * range;
    }

    /** start (included) to end (excluded). */
    public static float random(float start, float end) {
        return random(random, start, end);
    }

    public static float random(Random rnd, float start, float end) {
        return start + rnd.nextFloat() * (end - start);
    }

    public static boolean randomBoolean() {
        return random.nextBoolean();
    }

    /**
     * Letters and digits.
     */
    public static String randomString(int length) {
        return randomString(random, length, length, DEFAULT_CHARS);
    }

    public static String randomString(int minLength, int maxLength, String chars) {
        return randomString(random, minLength, maxLength, chars);
    }

    public static String randomString(Random rnd, int minLength, int maxLength) {
        return randomString(rnd, minLength, maxLength, DEFAULT_CHARS);
    }

    /**
     * A length between minLength and maxLength (both included), each character drawn from chars.
     */
    public static String randomString(Random rnd, int minLength, int maxLength, String chars) {
        int length = random(rnd, minLength, maxLength);
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            sb.append(chars.charAt(rnd.nextInt(chars.length())));
        return sb.toString();
    }
}
