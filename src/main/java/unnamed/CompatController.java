/*
 * The compat side of a legacy session controller: the handler whose thread it runs on and the
 * listener that receives custom commands.
 */
package unnamed;

import android.os.Handler;

public final class CompatController {
    public final Handler handler;
    public final CommandListener commandListener;

    public CompatController(Handler handler, CommandListener commandListener) {
        this.handler = handler;
        this.commandListener = commandListener;
    }
}
