/*
 * A base class for flows backed by a channel, with a context, a buffer capacity and an overflow
 * policy. collect starts the subclass's producer block undispatched inside the caller's
 * continuation. fuse merges new settings into these settings and only asks the subclass to create
 * a new instance when something changes. Capacities -3 and -2 are special values that give way to
 * the other side.
 */
package unnamed;

import java.util.ArrayList;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.FusibleFlow;
import kotlinx.coroutines.internal.ScopeCoroutine;

public abstract class ChannelFlow implements FusibleFlow {
    public final int capacity;
    public final CoroutineContext context;
    public final BufferOverflow onBufferOverflow;

    @Override
    public Object collect(FlowCollector flowCollector, Continuation continuation) {
        ChannelFlowBlock block = new ChannelFlowBlock(flowCollector, this, null, 0);
        ScopeCoroutine scope = new ScopeCoroutine(continuation.getContext(), continuation);
        Object result = Coroutines.startUndispatched(scope, scope, block);
        // Either passes the suspension marker through or reports completion as Unit.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }

    public abstract ChannelFlow create(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow);

    public abstract Object collectTo(ProducerScope scope, Continuation continuation);

    public ChannelFlow(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
        this.context = context;
        this.capacity = capacity;
        this.onBufferOverflow = onBufferOverflow;
    }

    @Override
    public final Flow fuse(CoroutineContext requestedContext, int requestedCapacity, BufferOverflow requestedOverflow) {
        BufferOverflow suspend = BufferOverflow.SUSPEND;
        CoroutineContext ownContext = this.context;
        CoroutineContext mergedContext = requestedContext.plus(ownContext);
        BufferOverflow ownOverflow = this.onBufferOverflow;
        int ownCapacity = this.capacity;
        // Only a SUSPEND request merges capacities and keeps this flow's overflow policy. Any
        // other policy replaces both the capacity and the policy with the requested values.
        if (requestedOverflow == suspend) {
            // The special capacities -3 and -2 defer to the other side instead of adding up.
            if (ownCapacity != -3) {
                if (requestedCapacity == -3) {
                    requestedCapacity = ownCapacity;
                } else if (ownCapacity != -2) {
                    if (requestedCapacity == -2) {
                        requestedCapacity = ownCapacity;
                    } else {
                        // Two ordinary capacities add up, so 10 and 20 become 30. A sum that
                        // overflows to a negative number is clamped to Integer.MAX_VALUE.
                        requestedCapacity += ownCapacity;
                        if (requestedCapacity < 0) {
                            requestedCapacity = Integer.MAX_VALUE;
                        }
                    }
                }
            }
            requestedOverflow = ownOverflow;
        }
        // This instance is returned unchanged when the context, capacity and policy all match,
        // which avoids making a new flow.
        return (Intrinsics.areEqual(mergedContext, ownContext) && requestedCapacity == ownCapacity && requestedOverflow == ownOverflow) ? this : create(mergedContext, requestedCapacity, requestedOverflow);
    }

    @Override
    public String toString() {
        ArrayList arrayList = new ArrayList(4);
        EmptyCoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;
        CoroutineContext ownContext = this.context;
        // Settings still at their defaults (the empty context, capacity -3 and SUSPEND) are left
        // out, so a flow with capacity 64 prints as Name[capacity=64].
        if (ownContext != emptyContext) {
            arrayList.add("context=" + ownContext);
        }
        int ownCapacity = this.capacity;
        if (ownCapacity != -3) {
            arrayList.add("capacity=" + ownCapacity);
        }
        BufferOverflow suspend = BufferOverflow.SUSPEND;
        BufferOverflow ownOverflow = this.onBufferOverflow;
        if (ownOverflow != suspend) {
            arrayList.add("onBufferOverflow=" + ownOverflow);
        }
        return new StringBuilder().append(getClass().getSimpleName()).append('[').append(CollectionsKt.joinToString(arrayList, ", ", "", "", -1, "...", null)).append(']').toString();
    }
}
