/*
 * Remote callback that receives a result code and its data.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

public interface IResultReceiver extends IInterface {
    String DESCRIPTOR = "android.support.v4.os.IResultReceiver";

    void dispatchResult(int resultCode, Bundle data);
}
