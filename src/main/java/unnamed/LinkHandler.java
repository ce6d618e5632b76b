/*
 * Owns the "top.normetix/links" channel: its calls (openWebLink, shareText, takeLaunch) go to a
 * FrameHandler of the default kind bound to this handler, and MainActivity sends the link of each
 * new intent to Dart as "link". extractLink reads that link from an intent.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import top.normetix.client.MainActivity;

public final class LinkHandler {
    public final MainActivity activity;
    public final ChannelWrapper channel;

    public LinkHandler(MainActivity activity, BinaryMessenger messenger) {
        this.activity = activity;
        this.channel = new ChannelWrapper(messenger, "top.normetix/links");
        // Kind 1 is one of the kinds that FrameHandler.onMethodCall sends to its default branch.
        channel.setMessageHandler(new FrameHandler(1, this));
    }

    /**
     * The data URI of a VIEW intent as text, such as normetix://settings/updates from the update
     * notification; null for any other intent or a VIEW intent without data.
     */
    public static String extractLink(Intent intent) {
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return null;
        }
        Uri data = intent.getData();
        return data != null ? data.toString() : null;
    }
}
