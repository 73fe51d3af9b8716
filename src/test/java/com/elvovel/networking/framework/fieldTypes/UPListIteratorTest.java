/*
 * Checks that a UPListWrapper over a null list still takes adds, both through listIterator() and
 * through listIterator(0). toArray must then return the added elements in the order they were
 * added.
 */
package com.elvovel.networking.framework.fieldTypes;

import org.junit.Test;

import java.util.Arrays;
import java.util.ListIterator;

import static org.junit.Assert.assertEquals;

/**
 * A list iterator of a wrapper over a null list, which reads as empty.
 */
public class UPListIteratorTest {

    @Test
    public void addOnAnIteratorOverANullListFillsTheWrapper() {
        UPListWrapper<String> wrapper = UPListWrapper.wrap(String.class, null);
        ListIterator<String> it = wrapper.listIterator();
        it.add("a");
        it.add("b");
        // Two adds in a row land in call order, "a" then "b".
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(wrapper.toArray()));

        UPListWrapper<String> indexed = UPListWrapper.wrap(String.class, null);
        indexed.listIterator(0).add("c");
        assertEquals(Arrays.asList("c"), Arrays.asList(indexed.toArray()));
    }
}
