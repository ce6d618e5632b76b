/*
 * Exposes DEFAULT_FLAGS, which is set to 0 when the class is initialized.
 */
package unnamed;

public abstract class TimestampHolder {
   public static final int DEFAULT_FLAGS;

   static {
      DEFAULT_FLAGS = 0;
      System.currentTimeMillis();
   }
}
