/*
 * Owns the "top.normetix/sign_in" channel: its calls (available, idToken) go to a FrameHandler of
 * kind 22 bound to this object. It keeps the activity, the coroutine scope that idToken runs in,
 * and the server client id that Google sign-in asks the ID token for.
 */
package unnamed;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import top.normetix.app.R;
import top.normetix.client.MainActivity;

public final class SignInController {
    public final MainActivity activity;
    public final CoroutineScope scope;
    public final String serverClientId;
    public final ChannelWrapper channel;

    public SignInController(MainActivity activity, BinaryMessenger messenger) {
        this.activity = activity;
        this.scope = CoroutineScopeKt.MainScope();
        this.serverClientId = activity.getString(R.string.google_server_client_id);
        this.channel = new ChannelWrapper(messenger, "top.normetix/sign_in");
        channel.setMessageHandler(new FrameHandler(22, this));
    }
}
