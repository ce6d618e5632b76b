/*
 * Loading this class runs Bootstrap.ensureInitialized once, from its static initializer.
 */
package unnamed;

public final class NativeInitializer implements InitializedComponent {
   static {
      Bootstrap.ensureInitialized();
   }
}
