/*
 * A list cache that counts as set only while the object's current simulator tick equals the tick
 * of its last change.
 */
package com.elvovel.networking.framework.types;

public class SingleTickListCache<T> extends ListCache<T> {
    public SingleTickListCache(UPAspect<?> aspect) {
        super(aspect);
    }

    @Override
    public boolean isSet() {
        return (lastChangeTick != null) && (lastChangeTick.intValue() == aspect.getSimulator().getContext().getTick(aspect.object));
    }
}
