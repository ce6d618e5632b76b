/*
 * The coroutine body of the sign-in channel's idToken call (kind 7): asks Play services' sign-in
 * service for an ID token for the server client id and replies with it, or with null when there is
 * no service or no signed-in account.
 */
package unnamed;

import android.os.Looper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class IdTokenCoroutine implements Function2<Object, Object, Object> {
    public final SignInController auth;
    public final MethodResult result;
    public final Continuation continuation;
    public final int kind;

    public IdTokenCoroutine(SignInController auth, MethodResult result, Continuation continuation, int kind) {
        this.auth = auth;
        this.result = result;
        this.continuation = continuation;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        SignInClient client = new SignInClient(auth.activity, Looper.getMainLooper(), null, null, null);
        SignInService service = (SignInService) client.getService();
        result.success(service != null ? service.getIdToken(auth.serverClientId) : null);
        return Unit.INSTANCE;
    }
}
