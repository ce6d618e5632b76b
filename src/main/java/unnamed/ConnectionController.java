/*
 * A media controller's side of its connection to a session, as TaggedHandler's onConnected fills
 * it: the local token (sessionHolder) and the public controller (wrapper) it belongs to, then,
 * once connected, the session binder, player state, session activity, offered commands, caller,
 * command buttons, platform controller and the session's own token. It is connected once it holds
 * a session binder.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.media.session.MediaController;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayDeque;

public final class ConnectionController {
    public final Context context;
    public final SessionHolder sessionHolder;
    public final ControllerFacade wrapper;
    public final IBinder.DeathRecipient deathRecipient;
    public final ArrayDeque<Object> pendingQueue = new ArrayDeque<>();
    public ControllerBinder controllerBinder;
    public PlayerInfo state;
    public PendingIntent sessionActivity;
    public Object options;
    public CallerInfo routing;
    public int clientUid;
    public int clientPid;
    public AbstractEntryList children;
    public AbstractEntryList rootNode;
    public AbstractEntryList layout;
    public AbstractEntryList media;
    public MediaController controller;
    public SessionHolder session;
    public Bundle extrasBundle;

    public ConnectionController(Context context, SessionHolder sessionHolder, ControllerFacade wrapper,
            IBinder.DeathRecipient deathRecipient) {
        this.context = context;
        this.sessionHolder = sessionHolder;
        this.wrapper = wrapper;
        this.deathRecipient = deathRecipient;
    }

    public boolean isConnected() {
        return controllerBinder != null;
    }

    public CallerInfo resolveCaller(int uid, int pid) {
        return new CallerInfo(uid, pid);
    }

    /** The buttons to lay out: the root node's when it has any, else the children. */
    public static AbstractEntryList buildLayout(AbstractEntryList rootNode, AbstractEntryList children, Object options,
            CallerInfo routing, Bundle extras) {
        return rootNode != null && !rootNode.isEmpty() ? rootNode : children;
    }

    /** The buttons offered for media items: those of the layout. */
    public static AbstractEntryList buildMedia(AbstractEntryList layout, AbstractEntryList children, Bundle extras,
            Object options, CallerInfo routing, int sessionFlags) {
        return layout;
    }
}
