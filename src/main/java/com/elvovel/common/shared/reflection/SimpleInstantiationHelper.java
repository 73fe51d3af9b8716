package com.elvovel.common.shared.reflection;

/**
 * Instantiates classes by name through plain Java reflection (not available in browser builds).
 */
public class SimpleInstantiationHelper extends InstantiationHelper {

    /**
     * Installs this helper as {@link InstantiationHelper#INSTANCE}.
     */
    public static void initialize() {
        INSTANCE = new SimpleInstantiationHelper();
    }

    /**
     * Creates an instance with the public no-argument constructor. A missing class, a class that
     * does not extend expectedSuperClass or a failing constructor give a ReflectionException.
     */
    @Override
    public <T> T instantiate(String className, Class<T> expectedSuperClass) throws ReflectionException {
        try {
            Class<?> clazz = Class.forName(className);
            if (!expectedSuperClass.isAssignableFrom(clazz))
                throw new ReflectionException(new ClassCastException(className + " is not a " + expectedSuperClass.getName()));
            return expectedSuperClass.cast(clazz.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new ReflectionException(e);
        }
    }
}
