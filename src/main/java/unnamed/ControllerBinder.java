/*
 * The binder interface of a session as its controller holds it after connecting; the controller
 * watches its binder for the session's death.
 */
package unnamed;

import android.os.IInterface;

public interface ControllerBinder extends IInterface {
}
