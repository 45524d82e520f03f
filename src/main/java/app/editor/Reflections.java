package app.editor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Reflection lookups that give absence as an empty Optional or as NoSuchFieldException. */
public final class Reflections {

    private Reflections() {
    }

    /**
     * Empty also when access is refused, since Reflection.findField turns those into null.
     */
    public static Optional<Field> findField(final Class<?> type, final String name) {
        return Optional.ofNullable(Reflection.findField(type, name));
    }

    public static Optional<Method> findMethod(final Class<?> type, final String name, final Class<?>... parameterTypes) {
        return Optional.ofNullable(Reflection.findMethod(type, name, parameterTypes));
    }

    /**
     * The declared field, made accessible.
     */
    public static Field getAccessibleField(final Class<?> type, final String name) throws NoSuchFieldException {
        // Only fields declared on this type are searched, not those of its superclasses;
        // setAccessible may still throw unchecked.
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
