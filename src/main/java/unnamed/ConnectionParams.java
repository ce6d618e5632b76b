/*
 * What a session sends a controller when it accepts the connection: its binder, player state,
 * session activity, offered commands, the caller's uid and pid, the command buttons (items,
 * children, rootNode), extras, the platform token and the session's id, flags, extras and metadata.
 * TaggedHandler kind 2 applies them to the ConnectionController.
 */
package unnamed;

import android.app.PendingIntent;
import android.media.session.MediaSession;
import android.os.Bundle;

public final class ConnectionParams {
    public ControllerBinder binder;
    public AbstractEntryList items;
    public Bundle extras;
    public PlayerInfo rootState;
    public PendingIntent sessionIntent;
    public Object options;
    public int clientUid;
    public int clientPid;
    public AbstractEntryList children;
    public AbstractEntryList rootNode;
    public int sessionFlags;
    public MediaSession.Token token;
    public int sessionId;
    public Bundle sessionExtras;
    public Bundle sessionMeta;
}
