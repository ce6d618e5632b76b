/*
 * Wraps a stream and lets at most 1048577 bytes through. Every read, skip and available call is
 * capped by the remaining count, and end of stream is reported once that count hits zero. mark
 * saves the count and reset restores it along with the wrapped stream.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream extends FilterInputStream {
    /**
     * -1 means mark has not been called, and reset refuses to run in that case.
     */
    public long markLimit = -1;
    /**
     * One byte more than 1 MiB (1048576).
     */
    public long remaining = 1048577;

    public LimitedInputStream(InputStream delegate) {
        super(delegate);
    }

    @Override
    public final int available() throws IOException {
        // The cast cannot overflow because the minimum never exceeds in.available(), which is an
        // int.
        return (int) Math.min(in.available(), remaining);
    }

    @Override
    public final synchronized void mark(int readLimit) {
        in.mark(readLimit);
        markLimit = remaining;
    }

    @Override
    public final int read(byte[] buf, int off, int len) throws IOException {
        if (remaining == 0) {
            return -1;
        }
        // For example, with 10 bytes remaining a 4096-byte request reads at most 10.
        len = (int) Math.min(len, remaining);
        len = in.read(buf, off, len);
        if (len != -1) {
            remaining -= len;
        }
        return len;
    }

    @Override
    public final synchronized void reset() throws IOException {
        if (!in.markSupported()) {
            throw new IOException("Mark not supported");
        }
        if (markLimit == -1) {
            throw new IOException("Mark not set");
        }

        in.reset();
        remaining = markLimit;
    }

    @Override
    public final long skip(long byteCount) throws IOException {
        byteCount = Math.min(byteCount, remaining);
        byteCount = in.skip(byteCount);
        // The count is reduced by what the wrapped stream actually skipped, not by the amount
        // asked for.
        remaining -= byteCount;
        return byteCount;
    }

    @Override
    public final int read() throws IOException {
        if (remaining == 0) {
            return -1;
        }
        int result = in.read();
        if (result != -1) {
            --remaining;
        }
        return result;
    }
}
