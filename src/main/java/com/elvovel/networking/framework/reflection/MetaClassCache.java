/*
 * Holds the metadata for a cache member: its name and description, its cache class and its element
 * class, which is kept as a string rather than a Class. The class only stores these values and
 * returns them.
 */
package com.elvovel.networking.framework.reflection;

import com.elvovel.networking.framework.types.CacheBase;

public class MetaClassCache extends MetaClassData {

    private final Class<? extends CacheBase> cacheClass;
    private final String elementClassString;

    public MetaClassCache(String name, String description, Class<? extends CacheBase> cacheClass, String elementClassString) {
        super(name, description);
        this.cacheClass = cacheClass;
        this.elementClassString = elementClassString;
    }

    public Class<? extends CacheBase> getCacheClass() {
        return cacheClass;
    }

    public String getElementClassString() {
        return elementClassString;
    }

}
