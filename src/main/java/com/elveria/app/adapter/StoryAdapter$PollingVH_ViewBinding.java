/*
 * Connects the poll footer holder to its row view. It binds the submit button, the vote total and
 * info texts, the result pane and the container that receives one row per option. unbind clears
 * these fields and may run only once.
 */
package com.elveria.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class StoryAdapter$PollingVH_ViewBinding implements Unbinder {
    private StoryAdapter.PollingVH target;

    /**
     * btn_send_choices must be a Button because the adapter changes its text to the resubmit
     * label. ll_polling_result_items must be a ViewGroup because result rows are added to it and
     * cleared from it.
     */
    public StoryAdapter$PollingVH_ViewBinding(StoryAdapter.PollingVH pollingVH, View view) {
        this.target = pollingVH;
        pollingVH.btnSendResult = Utils.findRequiredViewAsType(view, R.id.btn_send_choices, "field 'btnSendResult'", Button.class);
        pollingVH.tvTotalVotes = Utils.findRequiredViewAsType(view, R.id.tv_votes, "field 'tvTotalVotes'", TextView.class);
        pollingVH.tvPollingInfo = Utils.findRequiredViewAsType(view, R.id.tv_polling_info, "field 'tvPollingInfo'", TextView.class);
        pollingVH.layoutPollingResult = Utils.findRequiredView(view, R.id.ll_polling_result, "field 'layoutPollingResult'");
        pollingVH.layoutResultItems = Utils.findRequiredViewAsType(view, R.id.ll_polling_result_items, "field 'layoutResultItems'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        StoryAdapter.PollingVH pollingVH = this.target;
        if (pollingVH == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields ensures a repeated call throws rather than running
        // twice.
        this.target = null;
        pollingVH.btnSendResult = null;
        pollingVH.tvTotalVotes = null;
        pollingVH.tvPollingInfo = null;
        pollingVH.layoutPollingResult = null;
        pollingVH.layoutResultItems = null;
    }
}
