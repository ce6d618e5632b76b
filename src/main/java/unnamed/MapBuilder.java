/*
 * Map helpers with the meaning of Kotlin's mapOf: pairs become an insertion-ordered LinkedHashMap
 * (a later pair with the same key replaces the value), and mapCapacity gives the initial capacity
 * that holds a number of entries without rehashing.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapBuilder {
    private MapBuilder() {
    }

    public static Map mapOf(KeyValuePair... pairs) {
        LinkedHashMap map = new LinkedHashMap(mapCapacity(pairs.length));
        for (KeyValuePair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }

    /** Puts every pair into map, a later pair with the same key replacing the value. */
    public static void putAll(Map map, KeyValuePair[] pairs) {
        for (KeyValuePair pair : pairs) {
            map.put(pair.first, pair.second);
        }
    }

    public static int mapCapacity(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < (1 << 30)) {
            return (int) ((expectedSize / 0.75F) + 1.0F);
        }
        return Integer.MAX_VALUE;
    }

    /** The value stored under key, or null. */
    public static Object get(Object key, Map map) {
        return map.get(key);
    }
}
