/*
 * Runs shortly after a chat notification was cancelled on API 35 and later, where the system may
 * keep a notification alive after a direct reply (FLAG_LIFETIME_EXTENDED_BY_DIRECT_REPLY): such a leftover for the chat is
 * cancelled again and the summary is rebuilt.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

public final class DelayedChatRefresh implements Runnable {
    public final Context context;
    public final long chatId;

    public DelayedChatRefresh(Context context, long chatId) {
        this.context = context;
        this.chatId = chatId;
    }

    @Override
    public void run() {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            if (notification.getId() == 2000 && ("chat:" + chatId).equals(notification.getTag())
                    && (notification.getNotification().flags & Notification.FLAG_LIFETIME_EXTENDED_BY_DIRECT_REPLY) != 0) {
                manager.cancel(notification.getTag(), 2000);
            }
        }
        ChatNotifier.INSTANCE.updateSummaryNotification(context);
    }
}
