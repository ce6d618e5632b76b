/*
 * Reflection helpers for the no-argument constructor path: constructorToString names a constructor in messages
 * as the declaring class's name followed by its parameter types.
 */
package unnamed;

import java.lang.reflect.Constructor;

public final class ReflectionHelpers {
    public static final RecordAccessor RECORD_ACCESSOR = new RecordAccessor();

    /** For example "java.lang.StringBuilder()" or "com.example.Point(int, int)". */
    public static String constructorToString(Constructor<?> constructor) {
        StringBuilder name = new StringBuilder(constructor.getDeclaringClass().getName()).append('(');
        Class<?>[] types = constructor.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            if (i > 0) {
                name.append(", ");
            }
            name.append(types[i].getSimpleName());
        }
        return name.append(')').toString();
    }
}
