/*
 * A media item as a session sees it; source is null when the item cannot be played as given.
 */
package unnamed;

public class MediaItemInfo {
    public Object source;
}
