/*
 * Forwards each int to the host's player engine as a renderer message with arguments 1 and 19, and
 * does nothing once the engine is released.
 */
package unnamed;

import java.util.function.IntConsumer;

public final class IntConsumerBridge implements IntConsumer
{
    public final PlayerEngineHolder host;

    public IntConsumerBridge(PlayerEngineHolder host)
    {
        this.host = host;
    }

    @Override
    public final void accept(int i)
    {
        PlayerEngine engine = host.engine;

        if (!engine.released)
        {
            engine.sendRendererMessage(1, 19, i);
        }
    }
}
