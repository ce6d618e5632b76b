/*
 * Runs one clean-up job chosen by kind. Kind 5 runs last on a media source's executor and closes
 * every stream that open left registered, so no descriptor outlives the handler.
 */
package unnamed;

import java.util.ArrayList;

public final class ShutdownTask implements Runnable {

    public final int kind;
    public final Object target;

    public ShutdownTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5: {
                MediaSourceHandler handler = (MediaSourceHandler) target;
                for (Object id : new ArrayList(handler.sources.keySet())) {
                    handler.closeSource((Integer) id);
                }
                return;
            }
        }
    }
}
