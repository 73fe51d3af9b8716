/*
 * A typed view of two-argument parameters: getArg1 and getArg2 cast the first and second stored
 * values back to A1 and A2 without a check.
 */
package com.elvovel.html5engine.client.framework.inputs;

public class H5ECommandParams2Args<C extends H5ECommand2Args<A1, A2>, A1, A2> extends H5ECommandParams<C> {

    public H5ECommandParams2Args(A1 arg1, A2 arg2) {
        super(arg1, arg2);
    }

    @SuppressWarnings("unchecked")
    public A1 getArg1() {
        return (A1) getParameters()[0];
    }

    @SuppressWarnings("unchecked")
    public A2 getArg2() {
        return (A2) getParameters()[1];
    }
}
