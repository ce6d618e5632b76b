/*
 * Handles reply and read notification actions. Their URIs use the normetix-flutter-action scheme, a
 * reply or read host, and three numeric path segments for user, device and chat id. Once the
 * session for that user and device is confirmed, the receiver calls goAsync and posts the reply
 * work to the main thread along with a 9-second fallback task. finishOnce lets whichever of the
 * two comes first end the broadcast and turns the other into a no-op.
 */
package top.normetix.migration;

import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ChatNotifier;
import unnamed.DelayedFinishTask;
import unnamed.NumberParser;
import unnamed.Objects2;
import unnamed.PushHelper;
import unnamed.ReplyProcessingTask;
import unnamed.StringUtils;

/** Handles the inline-reply and mark-read notification actions. */
public final class NotificationActionReceiver extends BroadcastReceiver {
    /**
     * compareAndSet lets only the first caller through, so the PendingResult is finished once and
     * later callers return. A sync failure is swallowed, so the winning caller always reaches
     * finish.
     */
    public static void finishOnce(final AtomicBoolean atomicBoolean, final PendingResult pendingResult, final Context context, final long userId, final boolean scheduleSync) {
        if (!atomicBoolean.compareAndSet(false, true)) {
            return;
        }
        if (scheduleSync) {
            try {
                PushHelper.scheduleSync(context, userId);
            }
            catch (Throwable t) {}
        }
        pendingResult.finish();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        context.getClass();
        intent.getClass();
        final Uri data = intent.getData();
        if (data == null) {
            return;
        }
        if (!Objects2.equal(data.getScheme(), "normetix-flutter-action")) {
            return;
        }
        // Exactly three path segments are required, and reply and read are the only accepted
        // hosts.
        if (data.getPathSegments().size() != 3) {
            return;
        }
        final String host = data.getHost();
        if (!Objects2.equal(host, "reply")) {
            if (!Objects2.equal(host, "read")) {
                return;
            }
        }
        final String first = data.getPathSegments().get(0);
        first.getClass();
        final Long parsedUser = NumberParser.parseLongOrNull(first);
        if (parsedUser == null) {
            return;
        }
        final long userId = parsedUser;
        final String second = data.getPathSegments().get(1);
        second.getClass();
        final Long parsedDevice = NumberParser.parseLongOrNull(second);
        if (parsedDevice == null) {
            return;
        }
        final long deviceId = parsedDevice;
        final String third = data.getPathSegments().get(2);
        third.getClass();
        final Long parsedChat = NumberParser.parseLongOrNull(third);
        if (parsedChat == null) {
            return;
        }
        // The chat id must be positive, while the user and device ids only need to parse.
        if (parsedChat <= 0L) {
            return;
        }
        final long chatId = parsedChat;
        // A missing seq extra defaults to 0.
        final long seq = intent.getLongExtra("seq", 0L);
        final boolean isReply = Objects2.equal(host, "reply");
        String replyText = "";
        // replyText stays empty for read actions and for replies without remote-input text;
        // otherwise it holds the trimmed reply.
        if (isReply) {
            String trimmed = null;
            final Bundle resultsFromIntent = RemoteInput.getResultsFromIntent(intent);
            if (resultsFromIntent != null) {
                final CharSequence charSequence = resultsFromIntent.getCharSequence("reply_text");
                if (charSequence != null) {
                    final String text = charSequence.toString();
                    if (text != null) {
                        trimmed = StringUtils.trim(text).toString();
                    }
                }
            }
            if (trimmed != null) {
                replyText = trimmed;
            }
        }
        final Context applicationContext = context.getApplicationContext();
        // If the session check throws, only the chat notification is cancelled and no async work
        // starts.
        try {
            applicationContext.getClass();
            ChatNotifier.requireSession(applicationContext, userId, deviceId);
        }
        catch (Exception ex) {
            applicationContext.getClass();
            ChatNotifier.INSTANCE.cancelChatNotification(applicationContext, chatId);
            return;
        }
        // goAsync keeps the broadcast open after onReceive returns. The task delayed by 9000 ms
        // finishes it if the reply task has not already done so.
        final PendingResult pendingResult = this.goAsync();
        final AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new DelayedFinishTask(atomicBoolean, this, pendingResult, applicationContext, userId), 9000L);
        handler.post(new ReplyProcessingTask(userId, deviceId, chatId, seq, replyText,
                applicationContext, atomicBoolean, this, pendingResult));
    }
}
