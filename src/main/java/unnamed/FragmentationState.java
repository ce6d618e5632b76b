/*
 * One class with three shapes, told apart by kind. Kind 0 is a plain flag with two shared
 * constants. Kind 1 decodes up to four header bytes of a frame to set expected, throwing
 * DecodeException whenever the config forbids a feature the bits show. Kind 3 only builds helper
 * objects from a context and looper. toString has a special form only for kind 0.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.util.ParsableBitArray;

import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;

public final class FragmentationState implements DecodeStep {
    public static final FragmentationState TRUE_STATE = new FragmentationState(0, true);
    public static final FragmentationState FALSE_STATE = new FragmentationState(0, false);
    public final int kind;
    public boolean expected;

    public FragmentationState(DecoderConfig decoderConfig, FrameHeader frameHeader) throws DecodeException {
        this.kind = 1;
        int type = frameHeader.type;
        ByteBuffer data = frameHeader.data;
        // Only frame types 6 and 3 are accepted; any other type fails the precondition.
        Preconditions.checkArgument(type == 6 || type == 3);
        int length = Math.min(4, data.remaining());
        byte[] header = new byte[length];
        // The bytes are read through a read-only duplicate, so the position of data is left
        // unchanged; a header shorter than 4 bytes gives a shorter array.
        data.asReadOnlyBuffer().get(header);
        ParsableBitArray bitReader = new ParsableBitArray(header, length);
        // This config check fails before any bit is examined.
        if (decoderConfig.disallowedHeader) {
            throw new DecodeException();
        }
        // A leading 1 bit settles the result as false, and the remaining bits are not read.
        if (bitReader.readBit()) {
            this.expected = false;
            return;
        }
        int mode = bitReader.readBits(2);
        boolean hasBody = bitReader.readBit();
        if (decoderConfig.disallowedBody) {
            throw new DecodeException();
        }
        if (!hasBody) {
            this.expected = true;
            return;
        }
        // Modes 3 and 0 set hasFlag without reading; modes 1 and 2 consume one bit for it.
        boolean hasFlag = mode == 3 || mode == 0 || bitReader.readBit();
        bitReader.skipBit();
        // Decoding goes on only when requiredBitOne is set in the config.
        if (!decoderConfig.requiredBitOne) {
            throw new DecodeException();
        }
        if (bitReader.readBit()) {
            if (!decoderConfig.allowedExtension) {
                throw new DecodeException();
            }
            bitReader.skipBit();
        }
        if (decoderConfig.disallowedTail) {
            throw new DecodeException();
        }
        if (mode != 3) {
            bitReader.skipBit();
        }
        bitReader.skipBits(decoderConfig.skipBits);
        // Three extra bits are skipped only in mode 1 with hasFlag false, since mode 3 always has
        // hasFlag true.
        if (mode != 2 && mode != 0 && !hasFlag) {
            bitReader.skipBits(3);
        }
        // Modes 3 and 0 use 255, so expected is true. Other modes read 8 bits, and expected is
        // true when they are nonzero: mode 2 reading 0 gives false.
        this.expected = (mode == 3 || mode == 0 ? 255 : bitReader.readBits(8)) != 0;
    }

    public FragmentationState(Context context, Looper looper) {
        this.kind = 3;
        new AppContextHolder(context.getApplicationContext());
        new HandlerExecutor(new Handler(looper, null));
        new HandlerExecutor(new Handler(Looper.getMainLooper(), null));
    }

    public FragmentationState(int kind, boolean expected) {
        this.kind = kind;
        this.expected = expected;
    }

    public void setExpected(boolean expected) {
        if (this.expected == expected) {
            return;
        }
        this.expected = expected;
    }

    @Override
    public String toString() {
        int i = this.kind;
        // Kind 0 prints expected; every other kind uses the default Object form.
        return i != 0 ? super.toString() : "IncorrectFragmentation{expected=" + this.expected + "}";
    }
}
