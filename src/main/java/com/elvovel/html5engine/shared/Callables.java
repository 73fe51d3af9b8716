package com.elvovel.html5engine.shared;

import com.elvovel.common.shared.callable.Callable;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.Callable2Args;
import com.elvovel.common.shared.callable.Callable3Args;

/**
 * Calls a Callable of any arity with an argument array, and supplies callables that do nothing.
 */
public class Callables {

    /**
     * The callable's arity does not match the number of arguments, or it is of no known kind.
     */
    public static class WrongArgumentsException extends RuntimeException {
        public WrongArgumentsException(String message) {
            super(message);
        }
    }

    private static final Callable0Args EMPTY_0 = () -> {
    };
    private static final Callable1Args<Object> EMPTY_1 = a1 -> {
    };

    public static Callable0Args emptyCallable0Args() {
        return EMPTY_0;
    }

    @SuppressWarnings("unchecked")
    public static <A1> Callable1Args<A1> emptyCallable1Args() {
        return (Callable1Args<A1>) EMPTY_1;
    }

    /**
     * Calls callable with the arguments (null counts as none). A callable without parameters
     * ignores them, as handlers subscribed to an event without its arguments do.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void call(Callable callable, Object... arguments) {
        Object[] args = arguments == null ? new Object[0] : arguments;
        if (callable instanceof Callable0Args) {
            ((Callable0Args) callable).call();
        } else if (callable instanceof Callable1Args) {
            check(callable, args, 1);
            ((Callable1Args) callable).call(args[0]);
        } else if (callable instanceof Callable2Args) {
            check(callable, args, 2);
            ((Callable2Args) callable).call(args[0], args[1]);
        } else if (callable instanceof Callable3Args) {
            check(callable, args, 3);
            ((Callable3Args) callable).call(args[0], args[1], args[2]);
        } else {
            throw new WrongArgumentsException("Cannot call " + (callable == null ? "null" : callable.getClass().getName()));
        }
    }

    private static void check(Callable callable, Object[] args, int expected) {
        if (args.length != expected)
            throw new WrongArgumentsException(callable.getClass().getName() + " takes " + expected
                    + " arguments, got " + args.length);
    }
}
