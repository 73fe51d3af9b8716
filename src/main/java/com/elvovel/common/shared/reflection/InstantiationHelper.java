/*
 * Creates an object from a class name, checked against an expected supertype, through the settable
 * static INSTANCE.
 */
package com.elvovel.common.shared.reflection;

public abstract class InstantiationHelper {

    public static InstantiationHelper INSTANCE;

    public abstract <T> T instantiate(String className, Class<T> expectedSuperClass) throws ReflectionException;

}
