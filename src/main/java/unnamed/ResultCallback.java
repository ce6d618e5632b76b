/*
 * Completes a MethodResult from a callback value and always returns Unit.INSTANCE. Kind 0
 * wraps a retry delay into a map, and other kinds pass a Boolean through after a null check.
 */
package unnamed;

import java.util.Objects;
import kotlin.Unit;

public final class ResultCallback {

    public final int kind;
    public final MethodResult result;

    public final Object accept(Object obj) {

        Unit unit = Unit.INSTANCE;

        switch (kind) {
        case 0:
            Long retryIn = (Long) obj;
            // A null delay gives ok=true with retryIn 0, while a value such as 30 gives ok=false
            // with retryIn 30.
            result.success(MapBuilder.mapOf(new KeyValuePair[] {
                    new KeyValuePair("ok", retryIn == null ? true : false),
                    new KeyValuePair("retryIn", retryIn != null ? retryIn : 0)}));
            return unit;

        case 1:
            Boolean bool1 = (Boolean) obj;
            Objects.requireNonNull(bool1);
            result.success(bool1);
            return unit;

        default:
            Boolean bool2 = (Boolean) obj;
            Objects.requireNonNull(bool2);
            result.success(bool2);
            return unit;
        }
    }

    public ResultCallback(MethodResult pendingResult, int i) {
        this.kind = i;
        this.result = pendingResult;
    }
}
