/*
 * The controller behind a ControllerFacade: whether its session is open, the commands the session
 * offers, and sending a command with extras, whose result comes as a future.
 */
package unnamed;

import android.os.Bundle;

public abstract class PlayerController {

    public abstract boolean isSessionOpen();

    public abstract SessionCommands availableCommands();

    public abstract ResultFuture startSession(ConnectionInfo command, Bundle extras);
}
