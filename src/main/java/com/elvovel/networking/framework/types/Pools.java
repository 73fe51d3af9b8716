package com.elvovel.networking.framework.types;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.ReflectionPool;

import java.util.HashMap;
import java.util.Map;

/**
 * One simulator's pools of temporary objects (vectors and the like), one pool per class. Unlike
 * libGDX's global Pools they belong to the simulator, so simulators on different threads do not
 * share them. An object obtained here must be freed here once, and not used after that.
 */
public class Pools {

    private final Map<Class<?>, Pool<?>> pools = new HashMap<>();

    @SuppressWarnings("unchecked")
    private <T> Pool<T> get(Class<T> type) {
        Pool<T> pool = (Pool<T>) pools.get(type);
        if (pool == null) {
            pool = new ReflectionPool<>(type);
            pools.put(type, pool);
        }
        return pool;
    }

    public <T> T obtain(Class<T> type) {
        return get(type).obtain();
    }

    /**
     * Returns the object to its class's pool; objects implementing Pool.Poolable are reset.
     */
    @SuppressWarnings("unchecked")
    public <T> void free(T object) {
        if (object == null)
            throw new IllegalArgumentException("object cannot be null.");
        get((Class<T>) object.getClass()).free(object);
    }
}
