package com.elvovel.common.shared.hooks;

import com.elvovel.common.shared.callable.Callable;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.Callable2Args;
import com.elvovel.common.shared.callable.Callable3Args;

/**
 * Creates hooks and subscribes, unsubscribes and calls their callables. A call runs the
 * callables subscribed when it starts, in subscription order; callables added or removed during
 * the call take effect from the next call.
 */
public final class Hooks {

    private Hooks() {
    }

    public static Hook<Callable0Args> createHook0Args() {
        return new Hook<>(0);
    }

    public static <A1> Hook<Callable1Args<A1>> createHook1Args() {
        return new Hook<>(1);
    }

    public static <A1, A2> Hook<Callable2Args<A1, A2>> createHook2Args() {
        return new Hook<>(2);
    }

    public static <A1, A2, A3> Hook<Callable3Args<A1, A2, A3>> createHook3Args() {
        return new Hook<>(3);
    }

    /**
     * Subscribing a callable that is already subscribed changes nothing.
     */
    public static <C extends Callable> void subscribe(Hook<C> hook, C callable) {
        synchronized (hook) {
            hook.get(true).add(callable);
        }
    }

    public static void subscribe(Hook<Callable0Args> hook, Callable0Args callable) {
        synchronized (hook) {
            hook.get(true).add(callable);
        }
    }

    public static <A1> void subscribe(Hook<Callable1Args<A1>> hook, Callable1Args<A1> callable) {
        synchronized (hook) {
            hook.get(true).add(callable);
        }
    }

    /**
     * Subscribes the callable and runs it once right away.
     */
    public static void subscribeAndCall(Hook<Callable0Args> hook, Callable0Args callable) {
        subscribe(hook, callable);
        callable.call();
    }

    /**
     * Removing a callable that is not subscribed changes nothing.
     */
    public static <C extends Callable> void unsubscribe(Hook<C> hook, C callable) {
        synchronized (hook) {
            hook.get(false).remove(callable);
        }
    }

    public static void call(Hook<Callable0Args> hook) {
        for (Callable0Args callable : snapshot(hook))
            callable.call();
    }

    public static <A1> void call(Hook<Callable1Args<A1>> hook, A1 arg1) {
        for (Callable1Args<A1> callable : snapshot(hook))
            callable.call(arg1);
    }

    public static <A1, A2> void call(Hook<Callable2Args<A1, A2>> hook, A1 arg1, A2 arg2) {
        for (Callable2Args<A1, A2> callable : snapshot(hook))
            callable.call(arg1, arg2);
    }

    public static <A1, A2, A3> void call(Hook<Callable3Args<A1, A2, A3>> hook, A1 arg1, A2 arg2, A3 arg3) {
        for (Callable3Args<A1, A2, A3> callable : snapshot(hook))
            callable.call(arg1, arg2, arg3);
    }

    private static <C extends Callable> Iterable<C> snapshot(Hook<C> hook) {
        synchronized (hook) {
            return hook.getAsCopy();
        }
    }
}
