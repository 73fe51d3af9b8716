/*
 * A typed view of one-argument parameters: getArg1 casts the first stored value back to A1.
 */
package com.elvovel.html5engine.client.framework.inputs;

public class H5ECommandParams1Args<C extends H5ECommand1Args<A1>, A1> extends H5ECommandParams<C> {

    public H5ECommandParams1Args(A1 arg1) {
        super(arg1);
    }

    @SuppressWarnings("unchecked")
    public A1 getArg1() {
        return (A1) getParameters()[0];
    }
}
