/*
 * Supplies two helpers that return already-completed futures: one checks a media item list, the
 * other picks a layout result from the request's fixed flag.
 */
package unnamed;

import java.util.List;

public interface ResultCombiner {
    // Fails when any of the items has no source.
    static ResultFuture validateItems(List list) {
        for (MediaItemInfo mediaItemInfo : (List<MediaItemInfo>) list) {
            if (mediaItemInfo.source == null) {
                return FutureHelpers.immediateFailure(new UnsupportedOperationException());
            }
        }
        // Reached when every item has a source, including an empty list, so the same list comes
        // back as the value.
        return FutureHelpers.immediateValue(list);
    }

    default LayoutFuture resolveLayout(LayoutContext layoutContext, MeasureRequest measureRequest) {
        LayoutStyle layoutStyle;
        LayoutSize layoutSize;
        // Fixed requests get the fit style and size, all others the fill pair; the last three
        // fields are always null.
        if (measureRequest.fixed) {
            layoutStyle = LayoutResult.FIT_STYLE;
            layoutSize = LayoutResult.FIT_SIZE;
        } else {
            layoutStyle = LayoutResult.FILL_STYLE;
            layoutSize = LayoutResult.FILL_SIZE;
        }
        return FutureHelpers.immediateValue(new LayoutResult(true, layoutStyle, layoutSize, null, null, null));
    }
}
