/*
 * Holder that ties a TimeRange, an item list, request options and a name together. The constructor
 * stores each reference exactly as given.
 */
package unnamed;

import com.google.android.datatransport.runtime.firebase.transport.GlobalMetrics;
import com.google.android.datatransport.runtime.firebase.transport.TimeWindow;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SessionInfo {
    public final TimeWindow client;
    public final GlobalMetrics options;
    public final String name;
    public final List items;
    public static final int NONE = 0;

    static {
        Collections.unmodifiableList(new ArrayList<>());
    }

    public SessionInfo(TimeWindow timeRange, List list, GlobalMetrics requestOptions, String str) {
        this.client = timeRange;
        this.items = list;
        this.options = requestOptions;
        this.name = str;
    }
}
