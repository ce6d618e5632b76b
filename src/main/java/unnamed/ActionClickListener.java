/*
 * On click, sends one request that adds a ListenerAction for the item's chosen selection, using
 * the item's timeout setting. In dialog mode 0 it then stores the item's value as the editor's
 * second label, and it always dismisses the host dialog.
 */
package unnamed;

import android.view.View;

import com.google.common.collect.ImmutableList;

public final class ActionClickListener implements View.OnClickListener {

    public final ActionDialog dialog;
    public final TrackSelectionPlayer activity;
    public final MapKey listener;
    public final ActionItem item;

    public ActionClickListener(ActionDialog actionDialog, TrackSelectionPlayer mediaQueuePlayer, MapKey mapKey, ActionItem actionItem) {
        this.dialog = actionDialog;
        this.activity = mediaQueuePlayer;
        this.listener = mapKey;
        this.item = actionItem;
    }

    @Override
    public final void onClick(View view) {
        TrackSelectionPlayer mediaQueuePlayer = this.activity;
        // When isSdkAtLeast(29) is false, nothing is sent and the dialog stays open.
        if (!mediaQueuePlayer.isSdkAtLeast(29)) {
            return;
        }

        SelectionParamsBuilder builder = mediaQueuePlayer.getFactory().newBuilder();
        ImmutableList chosen = ImmutableList.of(this.item.selection);

        mediaQueuePlayer.send(builder.add(new ListenerAction(listener, chosen))
                .setOption(this.item.config.settings.timeout, false)
                .build());
        String chosenValue = this.item.value;
        ActionDialog actionDialog = this.dialog;

        // Only mode 0 writes a label; every other mode goes straight to dismissing.
        switch (actionDialog.mode) {
            case 0:
                actionDialog.editor.form.labels[1] = chosenValue;
                break;
            default:
                break;
        }

        actionDialog.host.dialog.dismiss();
    }
}
