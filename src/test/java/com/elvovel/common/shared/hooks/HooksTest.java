/*
 * Checks that subscribing the same callback twice registers it only once and that a call runs the
 * subscribers in subscription order. It also checks that an unsubscribed callback is skipped on
 * later calls.
 */
package com.elvovel.common.shared.hooks;

import com.elvovel.common.shared.callable.Callable2Args;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class HooksTest {

    @Test
    public void subscribeCallUnsubscribe() {
        Hook<Callable2Args<String, Integer>> hook = Hooks.createHook2Args();
        List<String> calls = new ArrayList<>();
        Callable2Args<String, Integer> first = (s, i) -> calls.add("first " + s + i);
        Callable2Args<String, Integer> second = (s, i) -> calls.add("second " + s + i);

        Hooks.subscribe(hook, first);
        Hooks.subscribe(hook, second);
        // This duplicate subscribe must not add a second entry; the expected list holds "first a1"
        // only once.
        Hooks.subscribe(hook, first);
        Hooks.call(hook, "a", 1);
        Hooks.unsubscribe(hook, first);
        // Only second remains, so this call adds just "second b2".
        Hooks.call(hook, "b", 2);

        assertEquals(List.of("first a1", "second a1", "second b2"), calls);
    }
}
