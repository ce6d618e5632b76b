/*
 * Holds preference entries in insertion order and can block changes once a flag is set. putValue
 * keeps its own copies of byte arrays and an unmodifiable wrapper for sets, and a null value
 * removes the key. toPreferencesMap hands out an unmodifiable copy. equals and hashCode compare
 * byte arrays by content rather than identity.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.collections.CollectionsKt;

/**
 * Mutable map of preference keys to values.
 */
public final class MutablePreferences {

    public final LinkedHashMap entries;
    /**
     * Initialised from the constructor's frozen argument; while its AtomicBoolean is true,
     * warnIfFrozen reports through Checks.fail.
     */
    public final AtomicFlag mutationGuard;
    public MutablePreferences(LinkedHashMap entries, boolean frozen) {
        this.entries = entries;
        this.mutationGuard = new AtomicFlag(frozen);
    }

    public MutablePreferences(boolean frozen) {
        this(new LinkedHashMap<>(), frozen);
    }

    /**
     * Returns an unmodifiable copy of the entries; byte array values are copied.
     */
    public final Map toPreferencesMap() {
        Iterable entrySet = this.entries.entrySet();
        int capacity = MapBuilder.mapCapacity(CollectionsKt.collectionSizeOrDefault(entrySet, 10));
        // Uses at least 16 buckets, even for an empty or small map.
        Map copy = new LinkedHashMap(capacity < 16 ? 16 : capacity);

        for (Map.Entry entry : (Iterable<Map.Entry>) entrySet) {
            Object value = entry.getValue();
            KeyValuePair pair;
            if (value instanceof byte[]) {
                byte[] bytes = (byte[]) value;
                // Copied again here, so a holder of the returned map cannot alter the stored
                // array.
                pair = new KeyValuePair(entry.getKey(), Arrays.copyOf(bytes, bytes.length));
            } else {
                pair = new KeyValuePair(entry.getKey(), entry.getValue());
            }
            copy.put(pair.first, pair.second);
        }

        return Collections.unmodifiableMap(copy);
    }

    public final void warnIfFrozen() {
        if (((AtomicBoolean) this.mutationGuard.flag).get()) {
            Checks.fail("Do mutate preferences once returned to DataStore.");

        }

    }

    public final void set(PreferenceKey key, Object p2) {
        key.getClass();
        this.putValue(key, p2);
    }

    public final void putValue(PreferenceKey key, Object val) {
        // Calling key.getClass() makes a null key fail at once with a NullPointerException.
        key.getClass();
        this.warnIfFrozen();
        // A null value means removal, so the map never holds null values; equals relies on this
        // when it treats a null lookup as a mismatch.
        if (val == null) {
            this.warnIfFrozen();
            this.entries.remove(key);
        } else {
            if (val instanceof Set) {
                Set set = Collections.unmodifiableSet(CollectionsKt.toSet((Set) val));
                set.getClass();
        		this.entries.put(key, set);
            } else if (val instanceof byte[]) {
                // Copied so that later writes to the caller's array do not change the stored
                // value.
                this.entries.put(key, Arrays.copyOf((byte[])val, ((byte[])val).length));
            } else {
        		this.entries.put(key, val);
            }

        }
    }

    public boolean equals(Object other) {
        if (other instanceof MutablePreferences) {
            LinkedHashMap otherEntries = ((MutablePreferences)other).entries;
            LinkedHashMap entries = this.entries;
            if (otherEntries == entries) {
                return true;
            }
            // Equal sizes, plus every entry of the other map found here with an equal value, means
            // both hold the same entries.
            if (otherEntries.size() != entries.size()) {
                return false;
            }
            Iterator iterator = otherEntries.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry otherEntry = (Map.Entry) iterator.next();
                Object value = entries.get(otherEntry.getKey());
                if (value == null) {
                    return false;
                }
                Object otherValue = otherEntry.getValue();
                if (otherValue instanceof byte[]) {
                    if (!(value instanceof byte[]) || !Arrays.equals((byte[]) otherValue, (byte[]) value)) {
                        return false;
                    }
                } else if (!Objects2.equal(otherValue, value)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sums only the value hashes and leaves the keys out; byte arrays hash by content to match
     * equals. For values 1 and 2 the result is 3.
     */
    public int hashCode() {
        Iterator iterator = this.entries.entrySet().iterator();

        int sum;
        Object value;
        for(sum = 0; iterator.hasNext(); sum += value instanceof byte[] ? Arrays.hashCode((byte[])value) : value.hashCode()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            value = entry.getValue();
        }

        return sum;
    }

    public String toString() {
        return CollectionsKt.joinToString(this.entries.entrySet(), ",\n", "{\n", "\n}", -1, "...", StaticFunctions.ENTRY_TO_STRING);
    }
}
