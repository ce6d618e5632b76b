/*
 * Rebuilds timeline objects from Android Bundles, choosing what to build by kind. Kind 0 returns
 * the stored index, kind 1 reads a TimelineWindow, and any other kind reads a TimelinePeriod
 * together with its nested ad state. Each field is fetched by its key with an explicit default, so
 * a bundle that lacks a key still decodes. Nested bundles (media item, live settings, ad groups,
 * ad markers) are decoded inline here or through their own fromBundle methods. The index is passed
 * to MediaEntry.fromBundle for every media entry built, so all entries from one decoder share it.
 */
package unnamed;

import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;

import androidx.media3.common.C;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BundleDecoder implements Function {

    /**
     * Selects the branch in apply: 0, 1, or anything else, where any value other than 0 and 1
     * decodes a period.
     */
    public final int kind;
    /**
     * Returned by kind 0 and handed to every MediaEntry.fromBundle call; it is the first
     * constructor argument even though kind is declared first.
     */
    public final int index;

    @Override
    public final Object apply(Object o) {
        // The input must match the branch, an Integer for kind 0 and a Bundle otherwise, or the
        // cast throws ClassCastException.
        switch (kind) {
        case 0:
            Integer value = (Integer) o;

            // The argument is only cast, so for example new BundleDecoder(4, 0).apply(9) returns
            // 4.
            return index;

        case 1:
            Bundle bundle2 = (Bundle) o;

            Bundle bundleExtra =
                    bundle2.getBundle(TimelineWindow.KEY_MEDIA_ITEM);
            // A missing media item bundle yields MediaEntry.EMPTY rather than null, so the window
            // always gets an entry.
            MediaEntry fromBundle =
                    bundleExtra != null ? MediaEntry.fromBundle(index, bundleExtra) : MediaEntry.EMPTY;
            // The three start-time and offset fields share the default C.TIME_UNSET when
            // absent, as does the duration below, while the default position and the position in
            // the first period fall back to 0.
            long longExtra =
                    bundle2.getLong(TimelineWindow.KEY_PRESENTATION_START_TIME_MS, C.TIME_UNSET);
            long longExtra2 =
                    bundle2.getLong(TimelineWindow.KEY_WINDOW_START_TIME_MS, C.TIME_UNSET);
            long longExtra3 =
                    bundle2.getLong(
                            TimelineWindow.KEY_ELAPSED_REALTIME_EPOCH_OFFSET_MS,
                            C.TIME_UNSET);
            boolean booleanExtra2 =
                    bundle2.getBoolean(
                            TimelineWindow.KEY_IS_SEEKABLE,
                            /* defaultValue= */ false);
            boolean booleanExtra3 =
                    bundle2.getBoolean(
                            TimelineWindow.KEY_IS_DYNAMIC,
                            /* defaultValue= */ false);
            Bundle bundleExtra2 = bundle2.getBundle(TimelineWindow.KEY_LIVE_SETTINGS);
            // Unlike the media item, absent live settings stay null.
            LiveSettings fromBundle2 =
                    bundleExtra2 != null ? LiveSettings.fromBundle(bundleExtra2) : null;
            boolean booleanExtra4 =
                    bundle2.getBoolean(
                            TimelineWindow.KEY_IS_PLACEHOLDER,
                            /* defaultValue= */ false);
            long longExtra4 =
                    bundle2.getLong(TimelineWindow.KEY_DEFAULT_POSITION_US, /* defaultValue= */ 0);
            long longExtra5 =
                    bundle2.getLong(TimelineWindow.KEY_DURATION_US, C.TIME_UNSET);
            // A bundle without period indices gives both first and last period index 0.
            int intExtra =
                    bundle2.getInt(TimelineWindow.KEY_FIRST_PERIOD_INDEX, /* defaultValue= */ 0);
            int intExtra2 =
                    bundle2.getInt(TimelineWindow.KEY_LAST_PERIOD_INDEX, /* defaultValue= */ 0);
            long longExtra6 =
                    bundle2.getLong(TimelineWindow.KEY_POSITION_IN_FIRST_PERIOD_US, /* defaultValue= */ 0);
            Object s =
                    bundle2.getString(TimelineWindow.KEY_UID);
            // A null or missing string is replaced by TimelineWindow.DEFAULT_UID, so the window
            // uid is never null; the period branch keeps a null uid as it is.
            Object uid = s == null ? TimelineWindow.DEFAULT_UID : s;

            TimelineWindow window = new TimelineWindow();
            window.set(
                    uid,
                    fromBundle,
                    longExtra,
                    longExtra2,
                    longExtra3,
                    booleanExtra2,
                    booleanExtra3,
                    fromBundle2,
                    longExtra4,
                    longExtra5,
                    intExtra,
                    intExtra2,
                    longExtra6);
            // set has no placeholder parameter, so the flag is stored separately after the call.
            window.isPlaceholder = booleanExtra4;
            return window;

        default:
            Bundle bundle3 = (Bundle) o;

            int intExtra3 =
                    bundle3.getInt(TimelinePeriod.KEY_WINDOW_INDEX, /* defaultValue= */ 0);
            long longExtra7 =
                    bundle3.getLong(TimelinePeriod.KEY_DURATION_US, C.TIME_UNSET);
            long longExtra8 =
                    bundle3.getLong(TimelinePeriod.KEY_POSITION_IN_WINDOW_US, /* defaultValue= */ 0);
            boolean booleanExtra =
                    bundle3.getBoolean(
                            TimelinePeriod.KEY_IS_PLACEHOLDER,
                            /* defaultValue= */ false);
            // When this bundle is present, every ad group inside it is decoded in place; when it
            // is absent, the period gets AdState.NONE.
            Bundle bundleExtra3 = bundle3.getBundle(TimelinePeriod.KEY_AD_STATE);
            AdState fromBundle3;
            if (bundleExtra3 != null) {
                ArrayList groupBundles = bundleExtra3.getParcelableArrayList(AdState.KEY_AD_GROUPS);
                AdGroup[] adGroups;
                // A missing group list gives zero ad groups rather than failing.
                if (groupBundles == null) {
                    adGroups = new AdGroup[0];
                } else {
                    adGroups = new AdGroup[groupBundles.size()];
                    for (int groupIndex = 0; groupIndex < groupBundles.size(); groupIndex++) {
                        Bundle groupBundle = (Bundle) groupBundles.get(groupIndex);
                        // These getters have no explicit default, so a missing key reads as 0,
                        // false or null under the Bundle API; the null arrays and lists are
                        // replaced with empty arrays below.
                        long timeUs = groupBundle.getLong(AdGroup.KEY_TIME_US);
                        int count = groupBundle.getInt(AdGroup.KEY_COUNT);
                        int originalCount = groupBundle.getInt(AdGroup.KEY_ORIGINAL_COUNT);
                        ArrayList uris = groupBundle.getParcelableArrayList(AdGroup.KEY_URIS);
                        ArrayList itemBundles = groupBundle.getParcelableArrayList(AdGroup.KEY_MEDIA_ITEMS);
                        int[] stateArray = groupBundle.getIntArray(AdGroup.KEY_STATES);
                        long[] durationArray = groupBundle.getLongArray(AdGroup.KEY_DURATIONS_US);
                        long contentResumeOffsetUs = groupBundle.getLong(AdGroup.KEY_CONTENT_RESUME_OFFSET_US);
                        boolean isServerSideInserted = groupBundle.getBoolean(AdGroup.KEY_IS_SERVER_SIDE_INSERTED);
                        ArrayList idList = groupBundle.getStringArrayList(AdGroup.KEY_IDS);
                        List markerBundles = groupBundle.getParcelableArrayList(AdGroup.KEY_MARKERS);
                        boolean isPlaceholder = groupBundle.getBoolean(AdGroup.KEY_IS_PLACEHOLDER);
                        int[] states = stateArray == null ? new int[0] : stateArray;
                        MediaEntry[] entries;
                        // Media item bundles take precedence: the URI list is used only when there
                        // are no item bundles, and with neither the group has no entries. Null
                        // elements stay null in the array in both cases.
                        if (itemBundles != null) {
                            entries = new MediaEntry[itemBundles.size()];
                            for (int k = 0; k < itemBundles.size(); k++) {
                                Bundle itemBundle = (Bundle) itemBundles.get(k);
                                entries[k] = itemBundle == null ? null : MediaEntry.fromBundle(index, itemBundle);
                            }
                        } else if (uris != null) {
                            // Older bundles carry plain URIs; each one becomes a minimal entry
                            entries = new MediaEntry[uris.size()];
                            for (int k = 0; k < uris.size(); k++) {
                                Uri uri = (Uri) uris.get(k);
                                MediaEntry entry;
                                if (uri == null) {
                                    entry = null;
                                } else {
                                    // Every collaborator here is an empty constant or a fresh
                                    // builder, so the entry carries only the URI, an empty id, and
                                    // default clipping and live settings.
                                    MediaEntry empty = MediaEntry.EMPTY;
                                    ClippingBuilder clippingBuilder = new ClippingBuilder();
                                    DrmBuilder drmBuilder = new DrmBuilder();
                                    List emptyList = Collections.EMPTY_LIST;
                                    AbstractEntryList emptyReadOnlyList = RegularImmutableList.EMPTY;
                                    RegularImmutableList emptyPackedList = RegularImmutableList.EMPTY;
                                    LiveSettingsBuilder liveBuilder = new LiveSettingsBuilder();
                                    RequestMetadata requestMetadata = RequestMetadata.EMPTY;
                                    // The assertion allows a license URI only together with a
                                    // scheme, and DRM settings are built only when the builder has
                                    // a scheme.
                                    Checks.checkState(drmBuilder.licenseUri == null || drmBuilder.scheme != null);
                                    DrmSettings drm = drmBuilder.scheme != null ? new DrmSettings(drmBuilder) : null;
                                    LocalConfiguration local = new LocalConfiguration(uri, null, drm, null, emptyList,
                                            null, emptyPackedList, C.TIME_UNSET);
                                    ClippingSettings clipping = new ClippingSettings(clippingBuilder);
                                    LiveSettings live = new LiveSettings(liveBuilder);
                                    MediaMetadataInfo metadata = MediaMetadataInfo.EMPTY;
                                    entry = new MediaEntry("", clipping, local, live, metadata, requestMetadata);
                                }
                                entries[k] = entry;
                            }
                        } else {
                            entries = new MediaEntry[0];
                        }
                        // Like states above, a missing durations array becomes an empty one, so
                        // AdGroup never receives null for these arrays.
                        long[] durationsUs = durationArray == null ? new long[0] : durationArray;
                        String[] ids = new String[0];
                        if (idList != null) {
                            // toArray uses the zero-length array only for its type, so the result
                            // is a new String[] sized to the list; with no list, ids stays empty.
                            ids = (String[]) idList.toArray(ids);
                        }
                        AdMarker[] markers;
                        if (markerBundles == null) {
                            markers = new AdMarker[0];
                        } else {
                            markers = new AdMarker[markerBundles.size()];
                            for (int k = 0; k < markerBundles.size(); k++) {
                                BaseBundle markerBundle = (Bundle) markerBundles.get(k);
                                AdMarker marker;
                                // A null marker bundle leaves a null slot, which keeps marker
                                // positions aligned with the stored list.
                                if (markerBundle == null) {
                                    marker = null;
                                } else {
                                    long startUs = markerBundle.getLong(AdMarker.KEY_START_US);
                                    long endUs = markerBundle.getLong(AdMarker.KEY_END_US);
                                    String label = markerBundle.getString(AdMarker.KEY_LABEL);
                                    // The constructor takes start, then label, then end, not the
                                    // order in which the keys are read above.
                                    marker = new AdMarker(startUs, label, endUs);
                                }
                                markers[k] = marker;
                            }
                        }
                        // Each group is stored at its list position, so ad groups keep the order
                        // in which they were bundled.
                        adGroups[groupIndex] = new AdGroup(timeUs, count, originalCount, states, entries,
                                durationsUs, contentResumeOffsetUs, isServerSideInserted, ids, markers,
                                isPlaceholder);
                    }
                }
                // Missing resume position and removed-group count default to 0, and a missing
                // content duration defaults to C.TIME_UNSET.
                long adResumePositionUs = bundleExtra3.getLong(AdState.KEY_AD_RESUME_POSITION_US, 0L);
                long contentDurationUs = bundleExtra3.getLong(AdState.KEY_CONTENT_DURATION_US,
                        C.TIME_UNSET);
                int removedAdGroupCount = bundleExtra3.getInt(AdState.KEY_REMOVED_AD_GROUP_COUNT, 0);
                fromBundle3 = new AdState(adGroups, adResumePositionUs, contentDurationUs, removedAdGroupCount);
            } else {
                fromBundle3 = AdState.NONE;
            }
            String strExtra =
                    bundle3.getString(TimelinePeriod.KEY_ID);
            String strExtra2 =
                    bundle3.getString(TimelinePeriod.KEY_UID);

            TimelinePeriod period = new TimelinePeriod();
            // Argument order is id, uid, window index, duration, position in window, ad state,
            // placeholder; both strings are null when their keys are absent.
            period.set(
                    strExtra, strExtra2, intExtra3, longExtra7, longExtra8, fromBundle3, booleanExtra);

            return period;
        }
    }

    /**
     * The first argument becomes index and the second kind, e.g. new BundleDecoder(2, 1) decodes
     * windows whose media entries are built with index 2.
     */
    public BundleDecoder(int i, int i2) {
        this.kind = i2;
        this.index = i;
    }
}
