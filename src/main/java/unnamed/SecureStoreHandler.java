/*
 * Handles the secure store channel, top.normetix/secure_store. Each call is run off the main thread
 * as a TaskRunnable2 of kind 3, which reaches the media crypto, the store and the main-thread
 * handler through this holder and posts its answer back to the main thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SecureStoreHandler implements MethodHandler {
    public final Object crypto;
    public final Object handler;
    public final Object store;
    public final Context context;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public SecureStoreHandler(Context context, BinaryMessenger messenger) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.crypto = PayloadCipherHolder.getInstance(this.context);
        this.handler = new Handler(Looper.getMainLooper());
        this.store = new SecureStore(this.context);
        new ChannelWrapper(messenger, "top.normetix/secure_store").setMessageHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        executor.execute(new TaskRunnable2(call, this, context, new ResultCallback(result, 1)));
    }
}
