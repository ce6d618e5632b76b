/*
 * The audio renderer that hands buffers to its AudioSinkImpl through AudioWriteTask: writeDone
 * tells whether the last buffer was taken, and positionJumped is set when the sink moved its start
 * time. It receives the sink's events through an EventCallback.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AudioRenderer {
    public final AtomicBoolean writeDone = new AtomicBoolean();
    public final AudioSinkImpl sink;
    public boolean positionJumped;

    public AudioRenderer(AudioSinkImpl sink) {
        this.sink = sink;
        sink.listener = new EventCallback(this);
    }
}
