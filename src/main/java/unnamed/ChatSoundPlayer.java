/*
 * Owns the "top.normetix/chat_sound" channel: its calls (prepare, play) go to a FrameHandler of
 * kind 7 bound to this player. prepare loads the chat sound into a SoundPool once; play plays it,
 * and fails when the sound is not ready to play.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import top.normetix.app.R;

public final class ChatSoundPlayer {
    public final Context context;
    public final ChannelWrapper channel;
    public SoundPool pool;
    public int soundId;

    public ChatSoundPlayer(Context context, BinaryMessenger messenger) {
        this.context = context;
        this.channel = new ChannelWrapper(messenger, "top.normetix/chat_sound");
        channel.setMessageHandler(new FrameHandler(7, this));
    }

    public void prepare() {
        if (pool == null) {
            pool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build())
                    .build();
            soundId = pool.load(context, R.raw.chat_message, 1);
        }
    }

    /** Every sound name plays the one chat sound. */
    public void play(String sound) {
        prepare();
        if (pool.play(soundId, 1.0F, 1.0F, 1, 0, 1.0F) == 0) {
            throw new IllegalStateException("Chat sound unavailable");
        }
    }
}
