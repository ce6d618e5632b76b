/*
 * Serves the notifications channel, top.normetix/notifications (TaggedHandler kind 11), for the
 * activity that created it, and is how the Java side calls the Dart side about notifications
 * (open, reply, read). It keeps the launch intent for the Dart side's "launch" call, the sound
 * preview that is playing, and the replies waiting for the sound picker and the notification
 * permission, which MainActivity answers.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;

public final class NotificationBridge {
    /** The bridge of the newest activity; notification actions reach the Dart side through it. */
    public static volatile NotificationBridge current;

    public final Context context;
    public final Activity activity;
    public final ChannelWrapper channel;
    public Intent launchIntent;
    public Ringtone preview;
    public MethodResult pendingSound;
    public MethodResult pendingPermission;

    public NotificationBridge(Activity activity, BinaryMessenger messenger) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.launchIntent = activity.getIntent();
        this.channel = new ChannelWrapper(messenger, "top.normetix/notifications");
        channel.setMessageHandler(new TaggedHandler(11, this));
        current = this;
    }
}
