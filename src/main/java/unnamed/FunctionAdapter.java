/*
 * Adapts a Kotlin function reference to a three-argument TriFunction that calls sendVideoSize on
 * the CallManager receiver and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class FunctionAdapter extends FunctionReferenceImpl implements TriFunction {
    public final int variant;

    public FunctionAdapter(int receiver, Object p1, Class p2, String p3, String p4, int flags, int variant) {
        super(receiver, p1, p2, p3, p4, flags);
        this.variant = variant;
    }

    @Override
    public final Object apply(Object p1, Object p2, Object p3) {
        // Both switch branches cast the receiver to CallManager, so a receiver of any other type
        // throws ClassCastException.
        int variant = this.variant;
        Unit unit = Unit.INSTANCE;
        Object target = this.receiver;
        long p12;
        int p22;
        int p32;
        CallManager callManager;
        switch (variant) {
            case 0:
                // The Number casts accept any boxed numeric type: an Integer 7 for p1 becomes 7L,
                // and the other two arguments are narrowed to int.
                p12 = ((Number) p1).longValue();
                p22 = ((Number) p2).intValue();
                p32 = ((Number) p3).intValue();
                callManager = (CallManager) target;
                CallManager.Companion companion = CallManager.Companion;
                callManager.sendVideoSize(p12, p22, p32);
                return unit;
            default:
                p12 = ((Number) p1).longValue();
                p22 = ((Number) p2).intValue();
                p32 = ((Number) p3).intValue();
                ((CallManager) target).sendVideoSize(p12, p22, p32);
                return unit;
        }
    }
}
