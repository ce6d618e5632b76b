/*
 * Handles a result code and its data.
 */
package unnamed;

import android.os.Bundle;

public interface ResultHandler {
    void handleResult(int resultCode, Bundle data);
}
