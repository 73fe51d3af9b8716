/*
 * Checks changes made to a ConcurrentlyModifiableSortedMap while an iteration is open. Before it:
 * kept=1 and readded=2. During it: put then remove "added", and remove then put readded=4. After
 * endIteration, "added" is absent, readded is 4, kept remains and the size is 2.
 */
package com.elvovel.networking.framework.utils;

import org.junit.Test;

import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Puts and removals made while iterating take effect at endIteration, in the order they were made.
 */
public class ConcurrentlyModifiableSortedMapTest {

    @Test
    public void theLastChangeOfAKeyDuringIterationWins() {
        ConcurrentlyModifiableSortedMap<String, Integer> map = new ConcurrentlyModifiableSortedMap<>(false);
        map.put("kept", 1);
        map.put("readded", 2);

        map.beginIteration();
        Iterator<String> keys = map.iterator();
        while (keys.hasNext()) keys.next();
        map.put("added", 3);
        map.remove("added");
        map.remove("readded");
        map.put("readded", 4);
        map.endIteration();

        assertFalse(map.containsKey("added"));
        assertEquals(Integer.valueOf(4), map.get("readded"));
        assertTrue(map.containsKey("kept"));
        assertEquals(2, map.size());
    }
}
