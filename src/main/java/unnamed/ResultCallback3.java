/*
 * A callback interface with one method that takes a CallbackResult.
 */
package unnamed;

public interface ResultCallback3 {
   void onResult(CallbackResult result);
}
