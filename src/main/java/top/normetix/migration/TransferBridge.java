/*
 * Hands one background transfer to the Dart side, for FlutterTransferWorker. startTransfer puts a
 * worker-role owner (its lease is the work id) on the transfer channel and asks Dart to
 * "startTransfer" for the user and mode; Dart's answer completes the worker's deferred: true means
 * work is left (retry), anything else means done, and an error or a missing handler counts as
 * work left. finishTransfer releases what the owner still holds, tells Dart "finishTransfer" and
 * puts the channel's idle handler back. Both run on the main thread.
 */
package top.normetix.migration;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlinx.coroutines.CompletableDeferred;
import unnamed.ChannelWrapper;
import unnamed.MethodHandler;
import unnamed.MethodResult;
import unnamed.PushHelper;
import unnamed.TaggedHandler;
import unnamed.TransferOwner;

public final class TransferBridge {
    /**
     * The `top.normetix/transfers` channel of the engine that runs transfers, set by the app's
     * wiring before any worker runs.
     */
    public static ChannelWrapper channel;
    /** The handler the channel gets back once a transfer ends (the app's own owner), or null. */
    public static MethodHandler idleHandler;

    private TransferBridge() {
    }

    public static TransferOwner startTransfer(Context context, long user,
                                              CompletableDeferred<Boolean> completer, String mode,
                                              String workerId) {
        TransferOwner owner = new TransferOwner("worker", workerId, "worker", context);
        channel.setMessageHandler(new TaggedHandler(20, owner));
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("user", user);
        args.put("mode", mode);
        channel.sendMessage("startTransfer", args, new MethodResult() {
            @Override
            public void success(Object result) {
                completer.complete(Boolean.TRUE.equals(result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                completer.complete(true);
            }

            @Override
            public void notImplemented() {
                completer.complete(true);
            }
        });
        return owner;
    }

    public static void finishTransfer(TransferOwner owner) {
        for (String lease : new ArrayList<>(owner.claims)) {
            PushHelper.INSTANCE.release(owner.role, lease);
        }
        owner.claims.clear();
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("lease", owner.workerLease);
        channel.sendMessage("finishTransfer", args, null);
        channel.setMessageHandler(idleHandler);
    }
}
