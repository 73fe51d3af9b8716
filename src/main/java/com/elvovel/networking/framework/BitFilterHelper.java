package com.elvovel.networking.framework;

import com.elvovel.networking.framework.reflection.AspectMetaClass;
import com.elvovel.networking.framework.reflection.AspectReflectionManager;
import com.elvovel.networking.framework.types.UPAspect;

import java.util.Arrays;
import java.util.Collection;

/**
 * Helper class responsible for generating and checking bitmap filters. Used to ensure compatible system-gameObject
 * pairs.
 */
public class BitFilterHelper
{
    /**
     * Only 31 bits of each int are used, so the sign bit is never set and every stored bit is
     * non-negative.
     */
    private final static int BITS_PER_INT = Integer.SIZE - 1;

    private BitFilterHelper()
    {
    }

    /**
     * Generates bitmap from given aspect classes.
     * @param aspectClasses - Aspect classes that will be represented in bitmap.
     * @return - array of integers encoding given aspects.
     */
    @SafeVarargs
    public static int[] generateAspectBitMap(Class<? extends UPAspect>... aspectClasses)
    {
        return generateAspectBitMap(false, aspectClasses);
    }

    /**
     * @param includeSuperClasses - If true, the super classes (below UPAspect) will be included too.
     * @param aspectClasses - Aspect classes that will be represented in bitmap.
     * @return -  array of integers encoding given aspects.
     */
    @SafeVarargs
    public static int[] generateAspectBitMap(boolean includeSuperClasses, Class<? extends UPAspect>... aspectClasses)
    {
        return generateAspectBitMap(includeSuperClasses, Arrays.asList(aspectClasses));
    }

    /**
     * Generates bitmap from given aspect classes.
     * @param aspectClasses - Aspect classes that will be represented in bitmap.
     * @return - array of integers encoding given aspects.
     */
    public static int[] generateAspectBitMap(Collection<Class<? extends UPAspect>> aspectClasses)
    {
        return generateAspectBitMap(false, aspectClasses);
    }

    /**
     * Generates bitmap from given aspect classes.
     * @param includeSuperClasses - If true, the super classes (below UPAspect) will be included too.
     * @param aspectClasses - Aspect classes that will be represented in bitmap.
     * @return -  array of integers encoding given aspects.
     */
    public static int[] generateAspectBitMap(boolean includeSuperClasses, Collection<Class<? extends UPAspect>> aspectClasses)
    {
        // The array is sized for every registered aspect meta class, whichever classes are passed.
        // For example, 70 meta classes give maxIndex 69 and 69 / 31 + 1 = 3 ints. With none
        // registered, -1 / 31 is 0, so one int is still allocated.
        int maxIndex = AspectReflectionManager.INSTANCE.getAspectMetaClasses().size() - 1;
        int numInts = (maxIndex / BITS_PER_INT) + 1;
        int array[] = new int[numInts];

        for (Class<? extends UPAspect> aspectClass : aspectClasses)
        {
            AspectMetaClass metaClass = AspectReflectionManager.INSTANCE.getMetaClass(aspectClass);
            if (includeSuperClasses)
            {
                // Walks up the hierarchy, setting a bit for each class. It stops at the UPAspect
                // meta class, whose own bit is never set.
                while (!metaClass.isUPAspectMetaClass())
                {
                    addIndex(array, metaClass.getIndex());
                    metaClass = metaClass.getSuperClass();
                }
            }
            else
            {
                addIndex(array, metaClass.getIndex());
            }
        }

        return array;
    }

    /**
     * Sets the bit for one meta class index. For example, index 40 goes to int 40 / 31 = 1 at bit
     * 40 % 31 = 9.
     */
    private static void addIndex(int[] array, int classIndex)
    {
        // Index divided by the number of bits per int and rounded down represents the int in array that will store bit info
        int intIndex = classIndex / BITS_PER_INT;
        // Shifting by index % number of bits will modify bit in it's place
        int bitIndex = classIndex % BITS_PER_INT;
        // So if index is 1 then we have to do: array[0] |= 1 << 1
        array[intIndex] |= 1 << bitIndex;// Binary OR will do the trick
    }

    /**
     * Checks "include" filters.
     * @param flags Bit flags that will be checked.
     * @param include Bit flags of aspect classes that flags must contain in order to match filter.
     * @return True if checked flag pass the filter
     */
    public static boolean checkPositiveFilters(int[] flags, int[] include)
    {
        for(int x = 0; x < flags.length; x++)
            if(((~flags[x]) & include[x]) != 0)
                return false;

        return true;
    }

    /**
     * Checks "exclude" filters.
     * @param flags Bit flags that will be checked.
     * @param exclude Bit flags of aspect classes that flags must NOT contain in order to match filter.
     * @return True if checked flag pass the filter
     */
    public static boolean checkNegativeFilters(int[] flags, int[] exclude)
    {
        for(int x = 0; x < flags.length; x++)
            if((flags[x] & exclude[x]) != 0)
                return false;

        return true;
    }

    /**
     * Checks "include" and "exclude" filters.
     * @param flags Bit flags that will be checked.
     * @param include Bit flags of aspect classes that flags must contain in order to match filter.
     * @param exclude Bit flags of aspect classes that flags must NOT contain in order to match filter.
     * @return True if checked flag pass the filter
     */
    public static boolean checkFilters(int[] flags, int[] include, int[] exclude)
    {
        for(int x = 0; x < flags.length; x++)
            if(((~flags[x]) & include[x]) != 0 || (flags[x] & exclude[x]) != 0)
                return false;

        return true;
    }
}
