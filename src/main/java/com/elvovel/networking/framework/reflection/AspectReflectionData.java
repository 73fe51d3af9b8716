/*
 * Supplies the aspect metadata classes that an implementation makes available.
 */
package com.elvovel.networking.framework.reflection;

import java.util.List;

public interface AspectReflectionData {
    List<AspectMetaClass> getAspectMetaClasses();
}
