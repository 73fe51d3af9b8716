/*
 * Draws random numbers by averaging several uniform doubles from a Random, which piles results up
 * around the middle, optionally folds that mean onto one half of the curve, and scales it to the
 * range min..max, either as a double or as whole numbers. parseString builds an instance from text
 * such as "SD1..6^3<_", and getId writes the settings back out in a similar form.
 * getDensityGraphData samples the instance itself and buckets the results into percentage rows for
 * a chart. All settings are final fields, so an instance never changes after construction.
 */
package com.elvovel.generators.shared.random;

import com.elvovel.json.shared.JSONArray;

import java.text.DecimalFormat;
import java.util.Random;

public class SimpleDistribution implements RandomValueGenerator
{
    public static final String functionId = "SD";
    /**
     * Descriptor handed to RandomDistributionType: display name, the syntax text that parseString
     * accepts, a one-line summary and this class.
     */
    public static RandomDistributionType type = new RandomDistributionType("Simple Distribution", functionId,
            functionId + "{min}..{max}^{num}[<>][_]\n" +
                    "min - minimal Value\n" +
                    "max - maximal Value\n" +
                    "num - number of Generators, strength of the peak\n" +
                    "< > - use only the lower/upper half of the curve\n" +
                    "_   - round results to int\n",
            "Averages over {num} random double numbers and scales the resulting value to the range from {min} to {max}",
            SimpleDistribution.class);

    /**
     * Formats bucket percentages with at most three decimals, so 12.3456 becomes "12.346" and 25.0
     * becomes "25".
     */
    private final DecimalFormat df = new DecimalFormat("#.###");

    protected final double min;
    protected final double max;
    /**
     * parseString rejects zero. Higher counts narrow the peak, because the mean of more uniform
     * draws varies less.
     */
    protected final int numGenerators;
    protected final BellType bellType;
    protected final boolean round;

    public SimpleDistribution(double min, double max, int numGenerators, BellType bellType, boolean round)
    {
        this.min = min;
        this.max = max;
        this.numGenerators = numGenerators;
        this.bellType = bellType;
        this.round = round;
    }

    /**
     * Example: with 3 generators, draws of 0.2, 0.5 and 0.8 give a mean of 0.5.
     */
    @Override
    public Double sampleRandomValue(Random rnd)
    {
        double val = 0;
        for (int i = 0; i < numGenerators; i++)
        {
            val += rnd.nextDouble();
        }
        // The mean lies in [0,1). parseString refuses 0 generators, so this is never 0/0.
        val /= numGenerators;

        // UPPER folds the mean into the upper half and stretches it back to 0..1, so 0.3 becomes
        // 0.7 and then 0.4, and a mean of 0.5 lands at 0. LOWER mirrors this, so 0.7 becomes 0.3
        // and then 0.6, and 0.5 lands at 1.
        if (bellType == BellType.UPPER)
        {
            if (val < 0.5)
                val = 1 - val;
            val = (val - 0.5) * 2;
        } else if (bellType == BellType.LOWER)
        {
            if (val > 0.5)
                val = 1 - val;
            val = val * 2;
        }

        // Splits 0..1 into max-min+1 equal slices, one per integer. With min 1 and max 6, val 0.99
        // gives floor(5.94) = 5, plus 1 gives 6.
        if (round)
        {
            val = Math.floor(val * (max - min + 1));
            val = val + min;
        } else
        {
            // Linear map: val 0.5 with min 10 and max 20 gives 15.
            val = (max - min) * val + min;
        }
        return val;
    }

    /**
     * Example: "sd1..6^3<_" trims and upper-cases to "SD1..6^3<_", drops the prefix to "1..6^3<_",
     * and splits into min "1", max "6" and num "3", with LOWER and round set by the trailing
     * flags.
     */
    public static SimpleDistribution parseString(String str) throws RandomDistributionFactory.ParseException
    {
        String normalized = str.trim().toUpperCase();
        // The prefix is optional, so "1..6^3" parses the same as "SD1..6^3".
        if (normalized.startsWith(SimpleDistribution.functionId))
        {
            normalized = normalized.substring(SimpleDistribution.functionId.length());
        }
        int dotsIndex = normalized.indexOf("..");
        int caretIndex = normalized.indexOf("^");

        if(dotsIndex == -1)
        {
            throw new RandomDistributionFactory.ParseException("The required token '..' was not found in String "+normalized+".");
        }
        if(caretIndex == -1)
        {
            throw new RandomDistributionFactory.ParseException("The required token '^' was not found in String "+normalized+".");
        }
        String minStr = normalized.substring(0,dotsIndex);
        String maxStr = normalized.substring(dotsIndex+2, caretIndex);

        BellType bellType = BellType.FULL;
        boolean round = false;
        int numEnd = -1;
        char c;
        // Scan trailing modifier flags backwards until the last digit of num
        for (int i = normalized.length()-1; i >= 0; i--)
        {
            c = normalized.charAt(i);
            // The first digit found from the end closes num. Flags can repeat in any order, and
            // because scanning goes backwards, the leftmost of '<' and '>' wins: "^3<>" ends up
            // LOWER.
            if('0'<=c && c<='9')
            {
                numEnd = i+1;
                break;
            }
            if('<'==c)
            {
                bellType = BellType.LOWER;
            } else if('>'==c)
            {
                bellType = BellType.UPPER;
            } else if('_'==c)
            {
                round = true;
            }else
            {
                throw new RandomDistributionFactory.ParseException("Unrecognized token '" + c + "' at index " + i + " of String " + normalized + ".");
            }
        }
        String numStr = normalized.substring(caretIndex+1, numEnd);

        double min;
        try
        {
            min = Double.parseDouble(minStr);
        } catch (NumberFormatException ex)
        {
            throw new RandomDistributionFactory.ParseException("NumberFormatException when parsing min " + minStr + " at index 0-" + dotsIndex + " of String " + normalized + ".", ex);
        }
        double max;
        try
        {
            max = Double.parseDouble(maxStr);
        } catch (NumberFormatException ex)
        {
            throw new RandomDistributionFactory.ParseException("NumberFormatException when parsing max " + maxStr + " at index " + (dotsIndex + 2) + "-" + caretIndex + " of String " + normalized + ".", ex);
        }
        long roundedNum;
        try
        {
            // A fractional count is rounded, so "2.6" becomes 3 and "0.4" becomes 0, which the
            // check below rejects.
            roundedNum = Math.round(Double.parseDouble(numStr));
        } catch (NumberFormatException ex)
        {
            throw new RandomDistributionFactory.ParseException("NumberFormatException when parsing num " + numStr + " at index " + (caretIndex + 1) + "-" + numEnd + " of String " + normalized + ".", ex);
        }
        int num = (int) roundedNum;
        // Rejecting zero keeps sampleRandomValue from dividing by zero.
        if (num == 0)
        {
            throw new RandomDistributionFactory.ParseException("The number of generators " + numStr + " at index " + (caretIndex + 1) + "-" + numEnd + " of String " + normalized + " must not be zero.");
        }

        return new SimpleDistribution(min, max, num, bellType, round);
    }

    /**
     * Doubles print with a decimal point, so parsing "SD1..6^3<" gives back "SD1.0..6.0^3<". The
     * round flag is not written.
     */
    @Override
    public String getId()
    {
        return SimpleDistribution.functionId + min + ".." + max + "^" + numGenerators + bellType.symbol;
    }

    /**
     * Builds a histogram from samplePoints draws with a new Random. Each row holds the lower edge
     * of a bucket, its percentage, and that percentage as text. The array is sized before the
     * count is capped, so it never runs short.
     */
    @Override
    public JSONArray getDensityGraphData(int samplePoints, int numBuckets)
    {
        int[] buckets = new int[numBuckets];
        if(round)
        {
            // Rounded output gets at most one bucket per integer, so 1..6 asked for 20 buckets
            // uses 6.
            numBuckets = Math.min(numBuckets, (int)(max-min + 1));
        }
        Random rnd = new Random();

        for (int i = 0; i < samplePoints; i++)
        {
            double val = sampleRandomValue(rnd);
            // Example: val 15 in 10..20 with 10 buckets gives floor(5) = 5. The min below puts val
            // equal to max into the last bucket instead of one past the end.
            int b = (int) Math.floor((val - min) / (max - min) * numBuckets);
            b = Math.min(b,numBuckets-1);
            buckets[b]++;
        }

        JSONArray arr = new JSONArray();
        for (int b = 0; b < numBuckets; b++)
        {
            JSONArray row = new JSONArray();
            double val =
                    ((double) b / numBuckets) * (max - min) + min;
            // Example: 250 hits out of 1000 samples give 25.0 and "25%".
            double freq =
                    ((double) buckets[b]) / samplePoints * 100;
            row.add(val);
            row.add(freq);
            row.add(df.format(freq) + "%");
            arr.add(row);
        }
        return arr;
    }

    @Override
    public Double getMinValue() { return min; }

    @Override
    public Double getMaxValue() { return max; }


    /**
     * The symbol is what getId appends, and it matches the characters parseString reads for each
     * half.
     */
    public enum BellType
    {
        FULL(""),
        UPPER(">"),
        LOWER("<");

        public final String symbol;
        BellType(String symbol)
        {
            this.symbol = symbol;
        }
    }
}
