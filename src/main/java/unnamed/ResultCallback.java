/*
 * Completes a PendingResult from a callback value and always returns UnitValue.INSTANCE. Kind 0
 * wraps a retry delay into a map, and other kinds pass a Boolean through after a null check.
 */
package unnamed;

import java.util.Objects;

public final class ResultCallback implements ObjectCallback {

    public final int kind;
    public final PendingResult result;

    @Override
    public final Object invoke(Object obj) {

        UnitValue unit = UnitValue.INSTANCE;

        switch (kind) {
        case 0:
            Long retryIn = (Long) obj;
            // A null delay gives ok=true with retryIn 0, while a value such as 30 gives ok=false
            // with retryIn 30.
            result.complete(Maps.mapOf(new KeyValue[] {
                    new KeyValue("ok", retryIn == null ? true : false),
                    new KeyValue("retryIn", retryIn != null ? retryIn : 0)}));
            return unit;

        case 1:
            Boolean bool1 = (Boolean) obj;
            Objects.requireNonNull(bool1);
            result.complete(bool1);
            return unit;

        default:
            Boolean bool2 = (Boolean) obj;
            Objects.requireNonNull(bool2);
            result.complete(bool2);
            return unit;
        }
    }

    public ResultCallback(PendingResult pendingResult, int i) {
        this.kind = i;
        this.result = pendingResult;
    }
}
