/*
 * Serves the push channel, top.normetix/push (TaggedHandler kind 15): the device's push key, the
 * push state and the record of the token the server has registered.
 */
package unnamed;

import android.content.Context;

public final class PushHolder {
    public final Context context;

    public PushHolder(Context context, BinaryMessenger messenger) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new ChannelWrapper(messenger, "top.normetix/push").setMessageHandler(new TaggedHandler(15, this));
    }
}
