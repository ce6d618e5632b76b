/*
 * The two suspend blocks of a ChannelFlow. Kind 0 runs in the collector's scope: it starts a
 * producer coroutine with the flow's context, buffer and overflow policy (an unset capacity, -3,
 * becomes the default buffer, -2) and emits everything the producer sends into the collector.
 * Kind 1 is that producer: it lets the flow send its values through the producer scope.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.channels.ProduceKt;
import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.channels.ReceiveChannel;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.FlowKt;

public final class ChannelFlowBlock implements Function2 {
    public final FlowCollector collector;
    public final ChannelFlow flow;
    public final Continuation completion;
    public final int kind;

    public ChannelFlowBlock(FlowCollector collector, ChannelFlow flow, Continuation completion, int kind) {
        this.collector = collector;
        this.flow = flow;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        if (this.kind != 0) {
            return this.flow.collectTo((ProducerScope) scope, (Continuation) continuation);
        }
        int capacity = this.flow.capacity == -3 ? -2 : this.flow.capacity;
        ReceiveChannel channel = ProduceKt.produce((CoroutineScope) scope, this.flow.context, capacity,
                this.flow.onBufferOverflow, CoroutineStart.ATOMIC, null, new ChannelFlowBlock(null, this.flow, null, 1));
        // The emitting call is the block's last step, so its result (a value or the suspension
        // marker) is the block's own.
        return FlowKt.emitAll(this.collector, channel, (Continuation) continuation);
    }
}
