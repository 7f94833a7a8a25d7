/*
 * Shows a fixed-size, untitled end-of-chat prompt with close, add-time and end-now buttons, and
 * reports the choice to a listener set by the host. The size is converted from dp once in onCreate
 * and applied to the window on every onResume. Every click dismisses first and then calls the
 * listener.
 */
package com.elveria.app.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import billions.subs.mager.R;

import com.elveria.lib.util.CommonUtils;

public class EndChatDialog extends DialogFragment implements View.OnClickListener {

    EndChatListener listener;

    public interface EndChatListener {
        void onEndNow();
        void onAddTime();
    }

    /**
     * Window size in pixels, 300 by 400 dp once converted. Both stay zero until onCreate runs.
     */
    int width = 0;
    int height = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        width = (int) CommonUtils.dpToPx(300, getContext());
        height = (int) CommonUtils.dpToPx(400, getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_end_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        view.findViewById(R.id.btn_add_time).setOnClickListener(this);
        view.findViewById(R.id.btn_end_now).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the callback. If no listener is set, e.g. after the
        // system recreates the dialog, a press only dismisses it.
        dismiss();
        if (listener == null) {
            return;
        }
        // btn_close matches neither branch, so it only dismisses.
        if (view.getId() == R.id.btn_end_now) {
            listener.onEndNow();
        } else if (view.getId() == R.id.btn_add_time) {
            listener.onAddTime();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so the size is applied again every time. At density 2.0 the window
        // becomes 600 by 800 pixels.
        getDialog().getWindow().setLayout(width, height);
    }

    public void setListener(EndChatListener listener) {
        this.listener = listener;
    }
}
