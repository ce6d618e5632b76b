/*
 * The public face of a media controller (the library copy's controller, not the app's
 * PlayerWrapper): the application handler whose looper its methods must run on, its listener,
 * and the controller that does the work. It is told whether the connection to the session was
 * made; a failed connection releases it. attach hands it a playback request once it is ready.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class ControllerFacade {
    public final Handler handler;
    public final Object listener;
    public final PlayerController controller;
    public boolean connected;
    public boolean released;
    public PlaybackRequest request;

    public ControllerFacade(Handler handler, Object listener, PlayerController controller) {
        this.handler = handler;
        this.listener = listener;
        this.controller = controller;
    }

    /** Fails unless called on the application handler's looper. */
    public void ensureReady() {
        Checks.checkState(Looper.myLooper() == handler.getLooper());
    }

    public void attach(PlaybackRequest request) {
        this.request = request;
    }

    public void onConnectSuccess() {
        connected = true;
    }

    public void onConnectFailed() {
        connected = false;
        released = true;
    }
}
