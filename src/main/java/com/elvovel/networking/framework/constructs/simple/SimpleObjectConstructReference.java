/*
 * Identifies a construct by one long value, given or taken from the bit pattern of a random
 * double, with equality and hashing based only on that value.
 */
package com.elvovel.networking.framework.constructs.simple;

import com.elvovel.common.shared.math.UPMath;
import com.elvovel.networking.framework.constructs.ObjectConstructReference;

public class SimpleObjectConstructReference implements ObjectConstructReference {

    public final long id;

    public SimpleObjectConstructReference(long id) {
        this.id = id;
    }

    public SimpleObjectConstructReference() {
        // Reinterprets the random double's raw bits as the id, so two references made this way are
        // equal only if both draws give identical bits.
        this(Double.doubleToLongBits(UPMath.random()));
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        SimpleObjectConstructReference that = (SimpleObjectConstructReference) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32 with XOR, as Long.hashCode does, so equal ids
        // always give equal hashes.
        return (int) (id ^ (id >>> 32));
    }
}
