/*
 * A read-only Map base whose shared methods cast this to CompactImmutableMap for size, values and
 * the entry view, while get stays abstract. containsKey and getOrDefault treat a null from get as
 * absent, so a null value can't be told from a missing key. Every mutator throws
 * UnsupportedOperationException.
 */
package unnamed;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public abstract class ImmutableMapBase implements Map, Serializable {
   public static final Map.Entry[] EMPTY_ENTRIES = new Map.Entry[0];
   public transient ImmutableSet entrySetCache;

   @Override
   public final ImmutableSet entrySet() {
      // The entry set is built on first use and cached in a transient field, so it is rebuilt
      // after deserialization; an empty map uses the shared empty set instead of a new view.
      ImmutableSet entries = this.entrySetCache;
      if (entries == null) {
         CompactImmutableMap map = (CompactImmutableMap)this;
         if (map.isEmpty()) {
            entries = RegularImmutableSet.EMPTY;
         } else {
            entries = new MapEntrySetView(map);
         }

         this.entrySetCache = entries;
      }

      return entries;
   }

   @Override
   public final void clear() {
      throw new UnsupportedOperationException();
   }

   @Override
   public final boolean containsKey(Object key) {
      boolean contains;
      if (this.get(key) != null) {
         contains = true;
      } else {
         contains = false;
      }

      return contains;
   }

   @Override
   public final boolean containsValue(Object value) {
      return ((CompactImmutableMap)this).valuesView.contains(value);
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Map)) {
         return false;
      } else {
         Map map = (Map)other;
         // Equality goes through the entry sets, so any Map holding the same mappings compares
         // equal whatever its class.
         return ((Map)(CompactImmutableMap)this).entrySet().equals(map.entrySet());
      }
   }

   @Override
   public final Object getOrDefault(Object key, Object defaultValue) {
      Object value = this.get(key);
      Object result = value;
      if (value == null) {
         result = defaultValue;
      }

      return result;
   }

   @Override
   public final int hashCode() {
      return this.entrySet().hashCode();
   }

   @Override
   public final boolean isEmpty() {
      boolean empty;
      if (((CompactImmutableMap)this).size() == 0) {
         empty = true;
      } else {
         empty = false;
      }

      return empty;
   }

   @Override
   public final Object put(Object key, Object value) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void putAll(Map map) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final Object remove(Object key) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final String toString() {
      CompactImmutableMap map = (CompactImmutableMap)this;
      int size = map.size();
      if (size >= 0) {
         // Initial capacity allows 8 chars per entry, capped at 2^30; for example, 3 entries start
         // with 24 chars.
         StringBuilder builder = new StringBuilder((int)Math.min((long)size * 8L, 1073741824L));
         builder.append('{');
         boolean first = true;
         Iterator iterator = ((Map)map).entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            if (!first) {
               builder.append(", ");
            }

            builder.append(entry.getKey());
            builder.append('=');
            builder.append(entry.getValue());
            first = false;
         }

         builder.append('}');
         return builder.toString();
      }

      // Only a negative size reaches this point, and the message includes that size.
      Checks.requireFailed(EncodingUtils.prefixed(size, "size cannot be negative but was: "));
      return null;
   }

   @Override
   public abstract Object get(Object key);
}
