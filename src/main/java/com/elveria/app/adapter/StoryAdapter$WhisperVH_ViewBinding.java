/*
 * Connects the feedback form holder to its row view. It binds the input field, the send, edit and
 * show buttons, and the label; unbind clears them and throws on a second call.
 */
package com.elveria.app.adapter;

import android.view.View;
import android.widget.EditText;

import billions.subs.mager.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class StoryAdapter$WhisperVH_ViewBinding implements Unbinder {
    private StoryAdapter.WhisperVH target;

    public StoryAdapter$WhisperVH_ViewBinding(StoryAdapter.WhisperVH whisperVH, View view) {
        this.target = whisperVH;
        // Only the input is typed, as an EditText, because the adapter reads and edits its text.
        // The other four are plain views whose visibility and click listeners the adapter sets.
        whisperVH.etWhisper = Utils.findRequiredViewAsType(view, R.id.et_whisper, "field 'etWhisper'", EditText.class);
        whisperVH.btnSend = Utils.findRequiredView(view, R.id.btn_send, "field 'btnSend'");
        whisperVH.btnEdit = Utils.findRequiredView(view, R.id.btn_edit, "field 'btnEdit'");
        whisperVH.lblWhisper = Utils.findRequiredView(view, R.id.lbl_whisper, "field 'lblWhisper'");
        whisperVH.btnShowWhispers = Utils.findRequiredView(view, R.id.btn_show_feedback, "field 'btnShowWhispers'");
    }

    @Override
    public void unbind() {
        StoryAdapter.WhisperVH whisperVH = this.target;
        if (whisperVH == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        whisperVH.etWhisper = null;
        whisperVH.btnSend = null;
        whisperVH.btnEdit = null;
        whisperVH.lblWhisper = null;
        whisperVH.btnShowWhispers = null;
    }
}
