/*
 * Runs one of the legacy* calls of the transfer channel on its own thread. Legacy transfers are the
 * WorkManager work that earlier versions queued for a user under the tag "media-user:<user>"
 * (downloads also under "media-download-user:<user>"): legacyUploads lists the unfinished ones' ids,
 * describeLegacy describes each of them, retireLegacyDownloads and retireLegacy cancel them. The
 * answer is posted back to the main thread; a failure answers transfer_owner_failed.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LegacyTransferTask implements Runnable {
    private final TransferOwner owner;
    private final String method;
    private final long user;
    private final MethodCall call;
    private final MethodResult result;

    public LegacyTransferTask(TransferOwner owner, String method, long user, MethodCall call, MethodResult result) {
        this.owner = owner;
        this.method = method;
        this.user = user;
        this.call = call;
        this.result = result;
    }

    @Override
    public void run() {
        Object reply = null;
        try {
            WorkManager work = WorkManager.getInstance(owner.context);
            List<WorkInfo> infos = work.getWorkInfosByTag("media-user:" + user).get();
            switch (method) {
                case "legacyUploads": {
                    List<String> ids = new ArrayList<>();
                    for (WorkInfo info : infos) {
                        if (!info.getState().isFinished() && !info.getTags().contains("media-download-user:" + user)) {
                            ids.add(info.getId().toString());
                        }
                    }
                    reply = ids;
                    break;
                }
                case "describeLegacy": {
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (WorkInfo info : infos) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("id", info.getId().toString());
                        item.put("state", info.getState().name());
                        item.put("tags", new ArrayList<>(info.getTags()));
                        item.put("attempts", info.getRunAttemptCount());
                        list.add(item);
                    }
                    reply = list;
                    break;
                }
                case "retireLegacyDownloads":
                    work.cancelAllWorkByTag("media-download-user:" + user).getResult().get();
                    break;
                default:
                    work.cancelAllWorkByTag("media-user:" + user).getResult().get();
                    break;
            }
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(() ->
                    result.error("transfer_owner_failed", "Background transfers are unavailable.", null));
            return;
        }
        Object answer = reply;
        new Handler(Looper.getMainLooper()).post(() -> result.success(answer));
    }
}
