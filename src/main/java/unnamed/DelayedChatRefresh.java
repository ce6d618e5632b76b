/*
 * Runs shortly after a chat notification was cancelled on API 35 and later, where the system may
 * keep a notification alive after a direct reply (flag 0x10000): such a leftover for the chat is
 * cancelled again and the summary is rebuilt.
 */
package unnamed;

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
                    && (notification.getNotification().flags & 0x10000) != 0) {
                manager.cancel(notification.getTag(), 2000);
            }
        }
        ChatNotifier.INSTANCE.updateSummaryNotification(context);
    }
}
