/*
 * Passes i and the constant 2 to SampleBase and keeps the given ByteBuffer2.
 */
package unnamed;

public final class SampleHolder extends SampleBase
{
    public final ByteBuffer2 buffer;

    public SampleHolder(int i, ByteBuffer2 bytebuffer2)
    {
        super(i, 2);
        buffer = bytebuffer2;
    }
}
