package com.elvovel.html5engine.client.framework.inputs;

/**
 * Unlike the one- and two-argument forms, the command type is fixed to H5ECommand3Args of the
 * argument types.
 */
public class H5ECommandParams3Args<A1, A2, A3> extends H5ECommandParams<H5ECommand3Args<A1, A2, A3>> {

    public H5ECommandParams3Args(A1 arg1, A2 arg2, A3 arg3) {
        super(arg1, arg2, arg3);
    }

    @SuppressWarnings("unchecked")
    public A1 getArg1() {
        return (A1) getParameters()[0];
    }

    @SuppressWarnings("unchecked")
    public A2 getArg2() {
        return (A2) getParameters()[1];
    }

    @SuppressWarnings("unchecked")
    public A3 getArg3() {
        return (A3) getParameters()[2];
    }
}
