/*
 * Handles incoming data pushes. It collects the payload's string fields, confirms an active stored
 * session with numeric user and device ids, decrypts the payload for that device, then rereads the
 * session to check the device has not changed. The decrypted JSON is routed by its x field to call
 * or update tasks, or, when it has positive chat and server sequence numbers, to an
 * incoming-message task. All of these are posted to the main thread, and onNewToken stores each
 * new push token.
 */
package top.normetix.migration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

import unnamed.EncryptedStorage;
import unnamed.ErrorWrapper;
import unnamed.IncomingMessageTask;
import unnamed.NumberParser;
import unnamed.Objects2;
import unnamed.PushHelper;
import unnamed.PushNotificationTask;
import unnamed.PushTokens;

/** FCM data push: decrypts the payload and dispatches it on the main thread. */
public final class FcmMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        final Context applicationContext = this.getApplicationContext();
        applicationContext.getClass();
        // getData() holds the message's String values without the transport keys (google., gcm.,
        // from, message_type, collapse_key).
        Map<String, String> data = remoteMessage.getData();
        Object session;
        // Any error loading the session is wrapped and treated as no session, so the push is
        // dropped silently.
        try {
            final EncryptedStorage store = new EncryptedStorage(applicationContext);
            applicationContext.getSharedPreferences("normetix_session", Context.MODE_PRIVATE);
            session = store.loadSession();
        } catch (Throwable e) {
            session = new ErrorWrapper(e);
        }
        final Map sessionMap = (Map) (session instanceof ErrorWrapper ? null : session);
        if (sessionMap == null) {
            return;
        }
        // Only a session whose active entry equals Boolean.TRUE passes; a missing flag ends
        // processing here.
        if (!Objects2.equal(sessionMap.get("active"), Boolean.TRUE)) {
            return;
        }
        // String.valueOf turns a missing id into the text null. Processing continues only when the
        // parse yields a number.
        final Long userId = NumberParser.parseLongOrNull(String.valueOf(sessionMap.get("userId")));
        if (userId == null) {
            return;
        }
        final long user = userId;
        final Long deviceId = NumberParser.parseLongOrNull(String.valueOf(sessionMap.get("deviceId")));
        if (deviceId == null) {
            return;
        }
        final long device = deviceId;
        Object decrypted;
        try {
            decrypted = PushHelper.INSTANCE.decryptPayload(applicationContext, device, data);
        } catch (Throwable e) {
            decrypted = new ErrorWrapper(e);
        }
        final JSONObject payload = (JSONObject) (decrypted instanceof ErrorWrapper ? null : decrypted);
        if (payload == null) {
            return;
        }
        // The session is loaded again after decryption. If its deviceId no longer equals the one
        // used to decrypt (for example stored 7 against 5), or no session loads, the payload is
        // dropped.
        Object current;
        try {
            final EncryptedStorage store = new EncryptedStorage(applicationContext);
            applicationContext.getSharedPreferences("normetix_session", Context.MODE_PRIVATE);
            current = store.loadSession();
        } catch (Throwable e) {
            current = new ErrorWrapper(e);
        }
        final Map currentSession = (Map) (current instanceof ErrorWrapper ? null : current);
        if (!String.valueOf(currentSession != null ? currentSession.get("deviceId") : null).equals(String.valueOf(device))) {
            return;
        }
        // call and call_end share task kind 0, update uses kind 1, and any other x falls through
        // to the message check.
        final String x = payload.optString("x");
        if (x != null) {
            switch (x) {
                case "call":
                case "call_end":
                    new Handler(Looper.getMainLooper()).post(new PushNotificationTask(applicationContext, payload, 0));
                    return;
                case "update":
                    new Handler(Looper.getMainLooper()).post(new PushNotificationTask(applicationContext, payload, 1));
                    return;
                default:
                    break;
            }
        }
        final long chatSeq = payload.optLong("c");
        final long serverSeq = payload.optLong("s");
        // Both sequence numbers must be positive. optLong gives 0 for a missing key, so payloads
        // without them post nothing.
        if (chatSeq > 0L && serverSeq > 0L) {
            new Handler(Looper.getMainLooper())
                    .post(new IncomingMessageTask(user, device, chatSeq, serverSeq, applicationContext, payload));
        }
    }

    @Override
    public void onNewToken(final String str) {
        // Throws NullPointerException on a null token before anything is stored.
        str.getClass();
        final Context applicationContext = this.getApplicationContext();
        applicationContext.getClass();
        PushTokens.save(applicationContext, str);
    }
}
