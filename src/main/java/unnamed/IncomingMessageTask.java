/*
 * Main-thread step of an incoming message push: hands the decrypted message to the chat notifier.
 * A message the notifier rejects (another account, bad fields) is logged and dropped, so it never
 * stops the main thread.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class IncomingMessageTask implements Runnable {
    public final long user;
    public final long device;
    public final long chatId;
    public final long messageSeq;
    public final Context context;
    public final JSONObject message;

    public IncomingMessageTask(long user, long device, long chatId, long messageSeq, Context context, JSONObject message) {
        this.user = user;
        this.device = device;
        this.chatId = chatId;
        this.messageSeq = messageSeq;
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            ChatNotifier.INSTANCE.handleIncomingMessage(user, device, chatId, messageSeq, context, message);
        } catch (Exception e) {
            Log.w("Normetix", "Message notification dropped", e);
        }
    }
}
