package app.editor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Finds declared methods and fields, made accessible, or null when they cannot be had. */
public final class Reflection {

    private Reflection() {
    }

    /**
     * Null when the method is absent or cannot be made accessible.
     */
    public static Method findMethod(final Class<?> type, final String name, final Class<?>... parameterTypes) {
        try {
            // Only methods declared on this class itself are found; inherited ones are not.
            final Method method = type.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Null also when the class cannot be loaded.
     */
    public static Method findMethod(final String className, final String name, final Class<?>... parameterTypes) {
        try {
            return findMethod(Class.forName(className), name, parameterTypes);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Null when the field is absent or cannot be made accessible.
     */
    public static Field findField(final Class<?> type, final String name) {
        try {
            // NoSuchFieldException from the lookup is caught below and turned into null.
            return Reflections.getAccessibleField(type, name);
        } catch (NoSuchFieldException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Same as findField: null when missing, never an exception.
     */
    public static Field getField(final Class<?> type, final String name) {
        return findField(type, name);
    }

    /**
     * Failures come out unchecked: the method's own exception as the cause of a RuntimeException.
     */
    public static Object invoke(final Object target, final Method method, final Object... args) {
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // Even an unchecked cause is wrapped again, so callers catching a specific exception
            // type find it only as the cause.
            throw new RuntimeException(e.getCause());
        }
    }
}
