/*
 * Value type pairing a name with a property map. Equality and hashing use both fields, so neither
 * may be null.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {
  public final String name;
  public final Map properties;

  public FieldDescriptor(String name, Map properties) {
    this.name = name;
    this.properties = properties;
  }

  /**
   * Shortcut for a descriptor whose properties are the empty map.
   */
  public static FieldDescriptor a(String s) {
    return new FieldDescriptor(s, Collections.emptyMap());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof FieldDescriptor)) {
      return false;
    } else {
      FieldDescriptor descriptor = (FieldDescriptor) obj;
      return this.name.equals(descriptor.name) && this.properties.equals(descriptor.properties);
    }
  }

  @Override
  public int hashCode() {
    int hash = this.name.hashCode();
    return hash * 31 + this.properties.hashCode();
  }

  @Override
  public String toString() {
    // Prints only the property values, not their keys.
    return "FieldDescriptor{"
        + "name="
        + this.name
        + ", properties="
        + this.properties.values()
        + "}";
  }
}
