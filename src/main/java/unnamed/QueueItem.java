/*
 * One entry of a legacy session's queue: the platform item it wraps (null when built here), its
 * description and its queue id.
 */
package unnamed;

public final class QueueItem {
    public final Object platformItem;
    public final MediaItemPayload description;
    public final long queueId;

    public QueueItem(Object platformItem, MediaItemPayload description, long queueId) {
        this.platformItem = platformItem;
        this.description = description;
        this.queueId = queueId;
    }
}
