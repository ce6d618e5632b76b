/*
 * A session token: the package and uid of the session's app, the session id and flags, the
 * session binder, extras and metadata, and the platform session token. session gives the token's
 * details as a controller reads them back.
 */
package unnamed;

import android.media.session.MediaSession;
import android.os.Bundle;

public final class SessionHolder {
    public final Details session;
    public final int sessionId;
    public final int sessionFlags;
    public final ControllerBinder binder;
    public final Bundle extras;
    public final Bundle meta;

    public SessionHolder(String packageName, int sessionId, int sessionFlags, int uid, ControllerBinder binder,
            Bundle extras, MediaSession.Token token, Bundle meta) {
        this.session = new Details(packageName, uid, token);
        this.sessionId = sessionId;
        this.sessionFlags = sessionFlags;
        this.binder = binder;
        this.extras = extras;
        this.meta = meta;
    }

    /** The package, uid and platform token of the session a token names. */
    public static final class Details {
        private final String packageName;
        private final int uid;
        private final MediaSession.Token token;

        public Details(String packageName, int uid, MediaSession.Token token) {
            this.packageName = packageName;
            this.uid = uid;
            this.token = token;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getUid() {
            return uid;
        }

        public MediaSession.Token getToken() {
            return token;
        }
    }
}
