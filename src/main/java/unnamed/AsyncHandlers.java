/*
 * Creates Handlers whose messages are asynchronous, so sync barriers on the Looper don't hold them
 * back.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public abstract class AsyncHandlers {
   public static Handler createHandler(Looper looper) {
      return Handler.createAsync(looper);
   }
}
