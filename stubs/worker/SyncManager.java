// Stand-in for the ads SDK's sync manager: records each usage range it is handed.
package worker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SyncManager {
    public final Object service;
    public final List<long[]> ranges = new CopyOnWriteArrayList<>();

    public SyncManager(Object service) {
        this.service = service;
    }

    public void sync(long begin, long end) {
        ranges.add(new long[] {begin, end});
    }
}
