/*
 * Value object naming a bundle path, an optional library name and a function to run; the
 * two-argument constructor leaves libraryName null.
 */
package unnamed;

public final class DartEntrypoint {
  public final String bundlePath;

  public final String libraryName;

  public final String function;

  public DartEntrypoint(String bundlePath, String function) {
    this.bundlePath = bundlePath;
    this.libraryName = null;
    this.function = function;
  }

  public DartEntrypoint(
      String bundlePath, String libraryName, String function) {
    this.bundlePath = bundlePath;
    this.libraryName = libraryName;
    this.function = function;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    DartEntrypoint that = (DartEntrypoint) o;

    // libraryName plays no part in equals, hashCode or toString, so entrypoints that differ only
    // in library compare equal.
    if (!bundlePath.equals(that.bundlePath)) {
      return false;
    }
    return function.equals(that.function);
  }

  @Override
  public int hashCode() {
    int result = bundlePath.hashCode();
    // Combines the same two fields that equals compares, using the usual multiplier of 31, so
    // hashCode stays consistent with equals.
    result = 31 * result + function.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "DartEntrypoint( "
        + "bundle path: "
        + this.bundlePath
        + ", "
        + "function: "
        + this.function
        + " )";
  }
}
