/*
 * Serves shared distribution instances from text ids. A static, insertion-ordered, read-only map
 * describes the registered types, and one lazily created factory holds a single cache keyed by
 * normalized id strings for every kind of distribution. getDistribution sends a plain number to a
 * static value and routes anything else by its two-letter prefix to a typed getter. Each getter
 * normalizes the id, returns the cached entry when it has the expected class, and otherwise builds
 * and stores a new one.
 */
package com.elvovel.generators.shared.random;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A factory class for random distributions.
 *
 */
public class RandomDistributionFactory {
    
    private static RandomDistributionFactory instance;
    /**
     * Iteration follows registration order: simple, dice, curve, string; the map is read-only
     * after the static block.
     */
    private static final Map<String, RandomDistributionType> randomDistributionTypes;
    
    static {
        // build static map of random distribution types
        Map<String, RandomDistributionType> distTypes = new LinkedHashMap<>();
        distTypes.put(SimpleDistribution.type.code, SimpleDistribution.type);
        distTypes.put(DiceDistribution.type.code, DiceDistribution.type);
        distTypes.put(RandomCurveGenerator.type.code, RandomCurveGenerator.type);
        distTypes.put(RandomStringDistribution.type.code, RandomStringDistribution.type);
        randomDistributionTypes = Collections.unmodifiableMap(distTypes);
    }

    public static RandomDistributionFactory getInstance() {
        if (instance == null) instance = new RandomDistributionFactory();
        return instance;
    }

    /**
     * One map is shared by all generator kinds; an entry of the wrong class under a key is
     * replaced by the getter that needs that key.
     */
    private final ConcurrentMap<String, RandomDistribution> cache = new ConcurrentHashMap<>();

    private RandomDistributionFactory() {
    }

    
    public static Map<String, RandomDistributionType> getTypeMap() {
        return randomDistributionTypes;
    }
    
    public static Collection<RandomDistributionType> getTypes() {
        return getTypeMap().values();
    }
    
    public static RandomDistributionType getType(String code) {
        return getTypeMap().get(code);
    }

    /**
     * Keys by the id generated from the array, so the same groups in the same order reuse one
     * instance.
     */
    public DiceDistribution getDiceDistribution(DiceDistribution.Dice[] dice) {
        String id = DiceDistribution.generateId(dice);
        RandomDistribution dist = cache.get(id);
        if (dist instanceof DiceDistribution) return ((DiceDistribution)dist);

        DiceDistribution newDist = new DiceDistribution(dice);
        cache.put(id, newDist);
        return newDist;
    }

    public DiceDistribution getDiceDistribution(String id) throws ParseException {
        String s = id.trim().toUpperCase();
        // Adding the prefix lets "2d6" and "DD2D6" reach the same key.
        if (!s.startsWith(DiceDistribution.functionId)) s = DiceDistribution.functionId+s;
        RandomDistribution dist = cache.get(s);
        if (dist instanceof DiceDistribution) return (DiceDistribution)dist;

        // Parsing merges and sorts the groups, so the instance is stored under the canonical id
        // rather than s. For example, "DD1D6+1D6" is parsed on every call but resolves to the
        // cached "DD2D6".
        DiceDistribution.Dice[] dice = DiceDistribution.parseString(s);
        return getDiceDistribution(dice);
    }

    public SimpleDistribution getSimpleDistribution(String id) throws ParseException {
        String s = id.trim().toUpperCase();
        // Same prefix handling as for dice, using the literal code SD.
        if (!s.startsWith("SD")) s = "SD"+s;
        RandomDistribution dist = cache.get(s);
        if (dist instanceof SimpleDistribution) return (SimpleDistribution)dist;

        dist = SimpleDistribution.parseString(s);
        cache.put(s, dist);
        return (SimpleDistribution)dist;
    }

    public RandomCurveGenerator getCurveGenerator(String id) throws ParseException {
        String s = id.trim().toUpperCase();
        if (!s.startsWith(RandomCurveGenerator.functionId)) s = RandomCurveGenerator.functionId+s;
        RandomDistribution dist = cache.get(s);
        if (dist instanceof RandomCurveGenerator) return (RandomCurveGenerator)dist;

        RandomCurveGenerator newDist = new RandomCurveGenerator(s);
        cache.put(s, newDist);
        return newDist;
    }

    /**
     * Returns a non-random static value.
     */
    public StaticValueGenerator getStaticValueGenerator(String id) {
        // Static values are keyed by their trimmed, upper-cased text, with no prefix added.
        String s = id.trim().toUpperCase();
        RandomDistribution dist = cache.get(s);
        if (dist instanceof StaticValueGenerator) return (StaticValueGenerator)dist;

        StaticValueGenerator newDist = new StaticValueGenerator(s);
        cache.put(s, newDist);
        return newDist;
    }

    public RandomStringDistribution getRandomStringGenerator(String id) throws ParseException {
        // No prefix is added; the constructor's pattern accepts the id with or without RS.
        String s = id.trim().toUpperCase();
        RandomDistribution dist = cache.get(s);
        if (dist instanceof RandomStringDistribution) return (RandomStringDistribution)dist;

        RandomStringDistribution newDist = new RandomStringDistribution(s);
        cache.put(s, newDist);
        return newDist;
    }

    public RandomDistribution getDistribution(String id) throws ParseException {
        String s = id.trim();
        // Optional minus sign, digits and an optional fraction: "-3" and "2.5" match, while "2."
        // and ".5" do not.
        if (s.matches("-?\\d+(\\.\\d+)?")) return getStaticValueGenerator(s);

        // Two characters are needed to read a type code.
        if (s.length() < 2) throw new ParseException("No generator code found - String too short: "+s);
        String code = s.substring(0,2).toUpperCase();
        switch(code) {
        case DiceDistribution.functionId:
            return getDiceDistribution(s);
        case "SD":
            return getSimpleDistribution(s);
        case RandomCurveGenerator.functionId:
            return getCurveGenerator(s);
        case RandomStringDistribution.functionId:
            return getRandomStringGenerator(s);
        default:
            throw new ParseException("Code " + code + " not recognized for String "+s);
        }
    }

    public static class ParseException extends Exception {
        private static final long serialVersionUID = 7748898517559294715L;

        public ParseException(String message) {
            super(message);
        }

        public ParseException(String message, Throwable thr) {
            super(message, thr);
        }

    }
}
