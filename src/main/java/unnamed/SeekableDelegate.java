/*
 * Wraps a SeekableSource and forwards every seekability, duration, containment, position and seek
 * call to it. It also keeps a read-only list of frames alongside the source.
 */
package unnamed;

import java.util.List;
import com.google.common.collect.ImmutableList;

public final class SeekableDelegate
    implements
        SeekableSource
{
    public final SeekableSource source;
    public final ImmutableList frames;
    
    
    public SeekableDelegate(SeekableSource source, List frames)
    {
        this.source = source;
        this.frames = ImmutableList.copyOf(frames);
    }
    
    @Override
    public final boolean isSeekable()
    {
        return source.isSeekable();
    }
    
    @Override
    public final long getDurationUs()
    {
        return source.getDurationUs();
    }
    
    @Override
    public final boolean contains(Frame frame)
    {
        return source.contains(frame);
    }
    
    @Override
    public final long getPositionUs()
    {
        return source.getPositionUs();
    }
    
    @Override
    public final void seekTo(long time)
    {
        // Seeking moves the wrapped source itself, so getPositionUs on either object reports the
        // new position.
        source.seekTo(time);
    }
}
