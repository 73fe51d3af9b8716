/*
 * Generates random strings whose length falls between a minimum and a maximum and whose characters
 * come from one predefined character set. The constructor parses the id with a single regular
 * expression, checks the charset and the length bounds, and builds a canonical id.
 * sampleRandomValue then picks a length and fills it with random characters from the set.
 */
package com.elvovel.generators.shared.random;

import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.json.shared.JSONArray;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RandomStringDistribution implements RandomDistribution {

    public static enum CharSet {
        ALPHANUM("1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"),

        B58("123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz"),

        ALPHA(S_ALPHA),

        UPPER(S_UPPER),

        LOWER(S_LOWER),
        LOWER_NUM(S_LOWER+S_NUM),
        UPPER_NUM(S_UPPER+S_NUM),

        NUM(S_NUM);

        private final char[] characters;

        private CharSet(String characters) {
            this.characters = characters.toCharArray();
        }

        public char[] getCharacters() {
            return characters;
        }
    }

    private static final String S_ALPHA = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String S_LOWER = "abcdefghijklmnopqrstuvwxyz";
    private static final String S_NUM = "1234567890";
    private static final String S_UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static final String functionId = "RS";
    public static final CharSet DEFAULT_CHARSET = CharSet.ALPHANUM;

    /**
     * Matches an optional RS prefix, an optional colon, an optional charset name followed by a
     * colon, then either a length or a min..max range. "RS:NUM:3..5", "RS8" and "LOWER_NUM:2..4"
     * all match.
     */
    private static final Pattern pattern = Pattern.compile("^(?:RS)?:?(?:(\\w+):)?(\\d+)(?:\\.\\.(\\d+))?$");

    public static RandomDistributionType type = new RandomDistributionType(
            "Random String Generator",
            functionId,
            functionId+"charset:min-max\n" + functionId+"min-max\n" + functionId+"length\n" + functionId+"charset:length\n\n" +
            "charset - charset to use. Available: B58, ALPHA, NUM, LOWER_NUM, UPPER_NUM, ALPHANUM. Default ALPHANUM\n" +
            "min, max, length - target length of the string",
            "Provides a way to generate strings with a given charset and length",
            RandomStringDistribution.class
            );

    /**
     * Parsed once in the constructor and never changed afterwards.
     */
    private final CharSet charSet;
    private final int minLength;
    private final int maxLength;
    private final String id;

    public RandomStringDistribution(String orig) throws RandomDistributionFactory.ParseException {
        // Upper-casing makes charset names case-insensitive, because the enum constants are upper
        // case.
        String normalized = orig.trim().toUpperCase();
        Matcher matcher = pattern.matcher(normalized);
        if (!matcher.matches()) throw new RandomDistributionFactory.ParseException("Invalid code: " + normalized);

        String charSetName = matcher.group(1);
        if (charSetName != null) {
            try {
                charSet = CharSet.valueOf(charSetName);
            } catch (IllegalArgumentException e) {
                throw new RandomDistributionFactory.ParseException("Bad charset: " + charSetName);
            }
        } else {
            charSet = DEFAULT_CHARSET;
        }

        String minLengthStr = matcher.group(2);
        String maxLengthStr = matcher.group(3);
        // A digit run beyond the int range makes parseInt throw NumberFormatException, not
        // ParseException.
        minLength = Integer.parseInt(minLengthStr);
        if (maxLengthStr != null) {
            maxLength = Integer.parseInt(maxLengthStr);
        } else {
            // A single length means every sample has exactly that length.
            maxLength = minLength;
        }
        if (minLength > maxLength) throw new RandomDistributionFactory.ParseException("Minimum length "+minLength+" needs to be less or equals to maximum length "+maxLength);
        // The canonical form always spells out the charset and both bounds, so "RS8" becomes
        // "RS:ALPHANUM:8..8".
        id = generateId(charSet, minLength, maxLength);
    }


    @Override
    public JSONArray getDensityGraphData(int samplePoints, int numBuckets) {
        // No density rows are produced for strings.
        return new JSONArray();
    }

    @Override
    public Object sampleRandomValue(Random rnd) {

        int length;
        // Skips the random call when the length is fixed.
        if (minLength == maxLength) length = minLength;
        else length = RandomUtils.random(rnd, minLength, maxLength);

        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // The bound passed is the last valid index of the character array.
            int charIndex = RandomUtils.random(rnd, charSet.characters.length - 1);
            sb.append(charSet.characters[charIndex]);
        }
        return sb.toString();
    }

    @Override
    public String getId() {
        return id;
    }

    private static String generateId(CharSet charSet, int minLength, int maxLength) {
        return functionId + ":" + charSet.name() + ":" + minLength + ".." + maxLength;
    }


    /**
     * A minimum value that could be created by sampleRandomValue.
     */
    @Override
    public Number getMinValue() {
        // Both bounds reported here are string lengths, not sampled values.
        return minLength;
    }


    /**
     * A maximum value that could be created by sampleRandomValue.
     */
    @Override
    public Number getMaxValue() {
        return maxLength;
    }
}
