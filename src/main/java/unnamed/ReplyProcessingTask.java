/*
 * Main-thread work of a reply or mark-read action: the chat's notification is taken down, and the
 * action ({user, device, chat, seq, text} as strings) is handed to the Dart side as "reply" (when
 * there is text) or "read" on the notifications channel. The broadcast ends when the Dart side has
 * answered; when it failed or no app UI is running, it ends with a sync of the user scheduled.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import top.normetix.migration.NotificationActionReceiver;

public final class ReplyProcessingTask implements Runnable {
    public final long userId;
    public final long deviceId;
    public final long chatId;
    public final long seq;
    public final String replyText;
    public final Context context;
    public final AtomicBoolean finished;
    public final NotificationActionReceiver receiver;
    public final BroadcastReceiver.PendingResult pendingResult;

    public ReplyProcessingTask(long userId, long deviceId, long chatId, long seq, String replyText, Context context,
            AtomicBoolean finished, NotificationActionReceiver receiver, BroadcastReceiver.PendingResult pendingResult) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.chatId = chatId;
        this.seq = seq;
        this.replyText = replyText;
        this.context = context;
        this.finished = finished;
        this.receiver = receiver;
        this.pendingResult = pendingResult;
    }

    @Override
    public void run() {
        ChatNotifier.INSTANCE.cancelChatNotification(context, chatId);
        NotificationBridge bridge = NotificationBridge.current;
        if (bridge == null) {
            NotificationActionReceiver.finishOnce(finished, pendingResult, context, userId, true);
            return;
        }
        Map<String, String> arguments = new LinkedHashMap<>();
        arguments.put("user", String.valueOf(userId));
        arguments.put("device", String.valueOf(deviceId));
        arguments.put("chat", String.valueOf(chatId));
        arguments.put("seq", String.valueOf(seq));
        arguments.put("text", replyText);
        bridge.channel.sendMessage(replyText.isEmpty() ? "read" : "reply", arguments, new MethodResult() {
            @Override
            public void success(Object result) {
                NotificationActionReceiver.finishOnce(finished, pendingResult, context, userId, false);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                NotificationActionReceiver.finishOnce(finished, pendingResult, context, userId, true);
            }

            @Override
            public void notImplemented() {
                NotificationActionReceiver.finishOnce(finished, pendingResult, context, userId, true);
            }
        });
    }
}
