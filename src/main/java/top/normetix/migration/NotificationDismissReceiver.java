/*
 * Handles swiped-away message notifications whose URI uses the normetix-flutter-dismiss scheme, with
 * the user id as host and the device and chat ids as two path segments. Once the session check
 * passes, chat id 0 clears all chat notifications and any other id cancels only that chat's
 * notification.
 */
package top.normetix.migration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import unnamed.ChatNotifier;
import unnamed.Objects2;

/** A message notification was swiped away. */
public final class NotificationDismissReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        context.getClass();
        intent.getClass();
        final Uri data = intent.getData();
        if (data == null) {
            return;
        }
        if (!Objects2.equal(data.getScheme(), "normetix-flutter-dismiss")) {
            return;
        }
        if (data.getPathSegments().size() != 2) {
            return;
        }
        // A parse failure, missing host or failed session check is swallowed, so a malformed
        // dismissal does nothing.
        try {
            final String host = data.getHost();
            host.getClass();
            final long userId = Long.parseLong(host);
            final long deviceId = Long.parseLong(data.getPathSegments().get(0));
            final long chatId = Long.parseLong(data.getPathSegments().get(1));
            ChatNotifier.requireSession(context, userId, deviceId);
            if (chatId == 0L) {
                ChatNotifier.clearChatNotifications(context);
                return;
            }
            ChatNotifier.INSTANCE.cancelChatNotification(context, chatId);
        }
        catch (Exception ex) {}
    }
}
