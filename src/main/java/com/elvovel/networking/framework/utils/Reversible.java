/*
 * Implemented by lists that can clear their entries above a given index.
 */
package com.elvovel.networking.framework.utils;

public interface Reversible {

    public boolean revertTo(int index);

}
