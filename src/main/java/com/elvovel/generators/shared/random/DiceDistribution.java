/*
 * Models the sum of several groups of identical dice, such as 3D6+1D4. parseString turns a spec
 * string into Dice groups, merging groups with equal side counts and sorting them by sides in
 * descending order. The constructor then precomputes the smallest and largest possible sums.
 * sampleRandomValue rolls each die independently, while getDensityGraphData computes exact
 * probabilities by repeated convolution, and the lazily built id is the key the factory caches
 * under.
 */
package com.elvovel.generators.shared.random;

import com.elvovel.generators.shared.random.RandomDistributionFactory.ParseException;
import com.elvovel.json.shared.JSONArray;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.TreeMap;

/**
 * A distribution that simulates throwing xDy-alike dice and summing the results.
 */
public class DiceDistribution implements RandomValueGenerator {
    /**
     * Two-letter prefix that parseString strips and generateId prepends; the factory also switches
     * on it.
     */
    public static final String functionId = "DD";
    /**
     * Descriptor that the factory puts in its type map under functionId.
     */
    public static RandomDistributionType type = new RandomDistributionType(
            "Dice Distribution", 
            functionId,
            functionId+"{num1}D{sides1}+{num2}D{sides2}+....\n" + 
            "num1,num2,...     - number of dices per group\n" + 
            "sides1,sides2,... - number of dice-sides per group\n",
            "Simulates throwing {num1},{num2},... dice with {sides1},{sides2},... sides and summing the results",
            DiceDistribution.class
            );
    
    /**
     * Renders percentages with at most two decimals, so 16.666… becomes "16.67".
     */
    private final DecimalFormat df = new DecimalFormat("#.##");

    /**
     * Cached id, filled on the first getId call.
     */
    protected String idStr = null;
    protected final Dice[] dice;
    protected final int dMin;
    protected final int dMax;
    /**
     * Number of equally likely roll combinations: each group's sides raised to its count,
     * multiplied together. For 2D6+1D4 that is 6*6*4 = 144.
     */
    protected final int numStates;

    public DiceDistribution(Dice[] dice) {
        this.dice = dice;
        int dMin = 0;
        int dMax = 0;
        int numStates = 1;
        // Each die adds at least 1 and at most its side count, so 2D6+1D4 gives dMin 3 and dMax
        // 16.
        for (Dice d: dice) {
            dMax += d.sides * d.number;
            dMin += d.number;
            for (int n = 1; n <= d.number; n++) {
                numStates *= d.sides;
            }
        }
        this.dMin = dMin;
        this.dMax = dMax;
        this.numStates = numStates;
    }

    public DiceDistribution(String dice) throws ParseException {
        this(parseString(dice));
    }

    /**
     * Accepts an optional DD prefix in any case and '+'-separated NdS parts; numbers may be
     * decimals and are rounded. For example "dd2d6+1d4+1d6" becomes {6:3, 4:1}, returned as [3D6,
     * 1D4]. A part without a D, as in "DD" alone or "2D6++1D4", throws ParseException.
     */
    public static Dice[] parseString(String spec) throws ParseException {
        String normalized = spec.trim().toUpperCase();
        if (normalized.startsWith(functionId))
            normalized = normalized.substring(functionId.length());
        String[] parts = normalized.split("\\+"); // Beware that string.split internally splits a regex.
        // Keys are side counts in descending order, so groups with equal sides are summed and the
        // output order is canonical.
        Map<Integer, Integer> diceMap = new TreeMap<>(Collections.reverseOrder());
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            // The first D separates the count from the sides; the prefix was already removed, so
            // its D does not interfere.
            int dIndex = part.indexOf("D");
            if (dIndex == -1) throw new ParseException("The required token 'D' was not found in part " + i + " of String " + normalized + ".");
            String numStr = part.substring(0, dIndex);
            String sideStr = part.substring(dIndex + 1);
            Integer num;
            try {
                // Rounded, so "1.6" counts as 2 dice.
                num = (int)Math.round(Double.parseDouble(numStr));
            } catch (NumberFormatException ex) {
                throw new ParseException("NumberFormatException when parsing num " +numStr+ " at index 0-" + dIndex + " of Part " + i + "=" + part + " of String " + normalized + ".", ex);
            }
            Integer side;
            try {
                side = (int)Math.round(Double.parseDouble(sideStr));
            } catch (NumberFormatException ex) {
                throw new ParseException("NumberFormatException when parsing side " +sideStr+ " at index " + (dIndex + 1) + "-" + part.length() + " of Part " + i + "=" + part + " of String " + normalized + ".", ex);
            }
            Integer mapNum = diceMap.get(side);
            if (mapNum == null) mapNum = 0;
            mapNum += num;
            diceMap.put(side, mapNum);
        }
        Dice[] dice = new Dice[diceMap.size()];
        int i = 0;
        for (Entry<Integer, Integer> entry: diceMap.entrySet()) {
            dice[i] = new Dice(entry.getValue(), entry.getKey());
            i++;
        }
        return dice;
    }

    /**
     * Builds an exact map from each reachable sum to the number of combinations that produce it,
     * folding in one die at a time so that each existing sum is extended by 1..sides. For 2D6, sum
     * 7 gets 6 of 36 combinations, giving the row [7, 0.1667, "16.67%"].
     */
    public JSONArray getDensityGraphData(final int samplePoints, final int numBuckets) {
        // very dumb calculation of probabilities
        Map<Integer, Double> curMap = new TreeMap<>();
        // The empty roll has sum 0 with one combination, which seeds the fold.
        curMap.put(0, 1.0);
        for (Dice d: dice) {
            for (int n = 1; n <= d.number; n++) {
                Map<Integer, Double> prevMap = curMap;
                curMap = new TreeMap<>();
                for (Entry<Integer, Double> entry: prevMap.entrySet()) {
                    for (int s = 1; s <= d.sides; s++) {
                        Integer newKey = entry.getKey() + s;
                        Double newVal = entry.getValue();
                        Double oldVal = curMap.get(newKey);
                        if (oldVal != null) newVal += oldVal;
                        curMap.put(newKey, newVal);
                    }
                }
            }
        }

        // The total equals the product of all side counts, so dividing by it turns counts into
        // probabilities.
        double totalStates = 0;
        for (Double v: curMap.values()) totalStates += v;

        JSONArray arr = new JSONArray();
        for (Entry<Integer, Double> entry: curMap.entrySet()) {
            JSONArray row = new JSONArray();
            row.add(entry.getKey());
            row.add(entry.getValue() / totalStates);
            row.add(df.format(entry.getValue() / totalStates * 100) + "%");

            arr.add(row);
        }
        return arr;
    }

    public Integer sampleRandomValue(Random rnd) {
        int value = 0;
        for (Dice d: dice) {
            for (int i = 0; i < d.number; i++) {
                // nextDouble lies in [0,1), so the product truncates to 0..sides-1 and the +1
                // shifts it to a uniform 1..sides.
                value += (int)(rnd.nextDouble() * d.sides) + 1;
            }
        }
        return value;
    }

    /**
     * Joins the groups in array order, so [3D6, 1D4] gives "DD3D6+1D4"; arrays that differ only in
     * order yield different ids.
     */
    public static String generateId(Dice[] dice) {
        StringBuilder idStr = new StringBuilder(functionId);
        for (int i = 0; i < dice.length; i++) {
            if (i > 0) idStr.append("+");
            idStr.append(dice[i].toString());
        }
        return idStr.toString();
    }

    public String getId() {
        if (idStr == null) {
            idStr = generateId(dice);
        }
        return idStr;
    }

    public String toString() {
        return getId();
    }

    public Double getMinValue() {
        return (double)dMin;
    }

    public Double getMaxValue() {
        return (double)dMax;
    }

    /**
     * One group of identical dice: how many there are, each showing 1..sides.
     */
    public static class Dice {
        public final int number;
        public final int sides;

        public Dice(int number, int sides) {
            this.number = number;
            this.sides = sides;
        }

        public String toString() {
            return number+"D"+sides;
        }
    }
}
