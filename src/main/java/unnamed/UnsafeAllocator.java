/*
 * Makes an instance of a class without calling any of its constructors (through the platform's
 * Unsafe.allocateInstance), for types that have no no-argument constructor.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class UnsafeAllocator {
    public static final UnsafeAllocator INSTANCE = new UnsafeAllocator();

    public Object newInstance(Class<?> type) throws Exception {
        Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
        Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Method allocateInstance = unsafeClass.getMethod("allocateInstance", Class.class);
        return allocateInstance.invoke(theUnsafe.get(null), type);
    }
}
