/*
 * Small static helpers on plain objects: null-safe equality, the lateinit access failure, array
 * export of a collection, argument checks and JSON wrapping of values.
 */
package unnamed;

import android.os.Handler;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;
import kotlin.UninitializedPropertyAccessException;
import org.json.JSONObject;

public final class Objects2 {
    private Objects2() {
    }

    /** True when both are null or a.equals(b). */
    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** Reports a read of a late-initialised property that was never set. */
    public static void throwUninitialized(String propertyName) {
        throw new UninitializedPropertyAccessException(
                "lateinit property " + propertyName + " has not been initialized");
    }

    /**
     * Copies the collection into the given array when it is large enough (a null follows the last
     * element if there is room), otherwise into a new array of the same component type.
     */
    public static Object[] toArray(Collection collection, Object[] array) {
        int size = collection.size();
        Object[] result = array.length >= size
                ? array
                : (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
        Iterator iterator = collection.iterator();
        for (int i = 0; i < size; i++) {
            result[i] = iterator.next();
        }
        if (result.length > size) {
            result[size] = null;
        }
        return result;
    }

    /** Throws IllegalArgumentException with the message when the condition is false. */
    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /** Wraps a value for a JSON array or object, as JSONObject.wrap does. */
    public static Object wrap(Object value) {
        return JSONObject.wrap(value);
    }

    /** Posts the callback to the handler to run after delayMs milliseconds. */
    public static void scheduleDelayed(long delayMs, ScheduledCallback callback, Handler handler) {
        handler.postDelayed(callback, delayMs);
    }

    /** Posts the callback to the handler to run at uptimeMs (SystemClock.uptimeMillis time). */
    public static void scheduleAbsolute(long uptimeMs, ScheduledCallback callback, Handler handler) {
        handler.postAtTime(callback, uptimeMs);
    }

    /** Folds the items into the step's initial value, one combine of the step per item. */
    public static Object fold(FoldStep step, java.util.List items) {
        Object value = step.initial;
        for (Object item : items) {
            value = step.combine(value, item);
        }
        return value;
    }
}
