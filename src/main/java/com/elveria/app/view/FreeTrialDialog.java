/*
 * Shows an untitled free-trial offer built from a FreeTrial passed in the fragment arguments. It
 * shows the trial length, a singular or plural day label and an optional event name. Close and
 * claim both dismiss, and only claim calls the listener, and then only when one is set. The width
 * is 300 dp, converted in onCreate and applied in onResume with a content-wrapping height.
 */
package com.elveria.app.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.lib.model.FreeTrial;
import com.elveria.lib.util.CommonUtils;

public class FreeTrialDialog extends DialogFragment implements View.OnClickListener {

    public interface FreeTrialListener {
        public void onClaim();
    }

    TextView daysView;
    TextView daysLabelView;
    TextView eventNameView;

    int width = 0;
    FreeTrialListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        width = (int) CommonUtils.dpToPx(300, getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_free_trial, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        daysView = (TextView) view.findViewById(R.id.tv_days);
        daysLabelView = (TextView) view.findViewById(R.id.tv_days_label);
        eventNameView = (TextView) view.findViewById(R.id.tv_event_name);

        view.findViewById(R.id.btn_close).setOnClickListener(this);
        view.findViewById(R.id.btn_claim).setOnClickListener(this);

        // Requires arguments that hold a FreeTrial under the key ft. Neither the bundle nor the
        // trial is checked for null before use.
        FreeTrial trial = getArguments().getParcelable("ft");

        daysView.setText("" + trial.duration);

        // A null or empty name leaves whatever the layout already puts in tv_event_name.
        if (!TextUtils.isEmpty(trial.name)) {
            eventNameView.setText(trial.name);
        }

        // Only durations above one are plural: 3 gives days, while 1 and 0 both give day.
        if (trial.duration > 1) {
            daysLabelView.setText("days");
        } else {
            daysLabelView.setText("day");
        }
    }

    public void setListener(FreeTrialListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        dismiss();
        if (view.getId() == R.id.btn_claim && listener != null) {
            listener.onClaim();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
