/*
 * Background job with a kind. Kind 7 lists the phone's ringtones for the ring settings and
 * replies on the main thread with [{"title","uri"}, ...], or with the call_settings_failed error
 * when the list cannot be read.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RingtoneListTask implements Runnable {
    public final Object target;
    public final MethodResult result;
    public final int kind;

    public RingtoneListTask(Object target, MethodResult result, int kind) {
        this.target = target;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 7: {
                CallSettingsController controller = (CallSettingsController) target;
                List<Map<String, Object>> list = new ArrayList<>();
                try {
                    for (Object item : controller.getRingtones()) {
                        KeyValuePair pair = (KeyValuePair) item;
                        Map<String, Object> entry = new HashMap<>();
                        entry.put("title", pair.first);
                        entry.put("uri", String.valueOf(pair.second));
                        list.add(entry);
                    }
                } catch (Exception e) {
                    controller.mainHandler.post(() -> result.error("call_settings_failed", "The call setting is unavailable.", null));
                    return;
                }
                controller.mainHandler.post(() -> result.success(list));
                return;
            }
        }
    }
}
