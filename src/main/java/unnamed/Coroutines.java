/*
 * Assorted static helpers: starting a suspend block in the caller's thread, a string check, the
 * smeared hash that the immutable sets probe their tables with, and whether video calls and a
 * video codec can be used.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class Coroutines {
    private Coroutines() {
    }

    /**
     * Runs block at once in the current thread with receiver and completion; gives the block's
     * value, or the suspension marker when it suspended (completion is resumed later).
     */
    public static Object startUndispatched(Continuation completion, Object receiver, Function2 block) {
        return block.invoke(receiver, completion);
    }

    /** Gives text, or throws IllegalArgumentException with message when it is null or empty. */
    public static String checkNotEmpty(String text, Object message) {
        if (text == null || text.isEmpty()) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
        return text;
    }

    /** The object's hashCode spread over the bits, for open-addressed tables. */
    public static int hashOf(Object obj) {
        return 461845907 * Integer.rotateLeft(obj.hashCode() * -862048943, 15);
    }

    /**
     * Whether video calls can run here: the device must have a camera (calls' "video" and the
     * peer connection factory check this).
     */
    public static boolean isSupported(android.content.Context context) {
        return context.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY);
    }

    /** Whether a hardware video codec may be used for calls: only H264 and VP8 are. */
    public static boolean isUsableCodec(livekit.org.webrtc.VideoCodecInfo codec) {
        return "H264".equals(codec.name) || "VP8".equals(codec.name);
    }
}
