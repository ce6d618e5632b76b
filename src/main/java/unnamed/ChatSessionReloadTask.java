/*
 * Follow-up of an account change, run on the main thread or a background one (the kind is not
 * read): the chat notifier reloads the session, which drops the previous account's chat caches
 * and notifications.
 */
package unnamed;

import android.content.Context;

public final class ChatSessionReloadTask implements Runnable {
    public final Context context;
    public final int kind;

    public ChatSessionReloadTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        ChatNotifier.INSTANCE.updateSession(context);
    }
}
