/*
 * Shows a period picker preset from its arguments. On OK it turns the choice into a type index
 * plus a start and end Calendar for the Listener; any other button calls onCancelled. The checked
 * radio id maps to the type through PERIOD_IDS, and the date pickers show only while custom is
 * checked. setListener must be called before a button is pressed, since both paths call the
 * listener.
 */
package com.elveria.app.analytics;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.RadioGroup;

import billions.subs.mager.R;

import java.util.Calendar;

/**
 * Picks the analytics period: daily (today), weekly (the last seven days), monthly (this month so
 * far) or custom (two chosen days, whole days). Arguments: "period_type", "start" and "end" (ms)
 * of the current period.
 */
public class AnalyticTimePeriodDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Gets exactly one call per button press: either a period or a cancel.
     */
    public interface Listener {
        void onPeriodSelected(int type, Calendar start, Calendar end);

        void onCancelled();
    }

    Listener listener;
    RadioGroup mRgPeriod;
    View mLayoutCustom;
    DatePicker mDpStart, mDpEnd;
    /** Radio ids in period type order: 0 daily, 1 weekly, 2 monthly, 3 custom. */
    static final int[] PERIOD_IDS = {R.id.rb_daily, R.id.rb_weekly, R.id.rb_monthly, R.id.rb_custom};

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before content is set, so it is done here before
        // inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_analytic_period, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRgPeriod = view.findViewById(R.id.rg_period);
        mLayoutCustom = view.findViewById(R.id.layout_custom_period);
        mDpStart = view.findViewById(R.id.dp_start);
        mDpEnd = view.findViewById(R.id.dp_end);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mRgPeriod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mLayoutCustom.setVisibility(checkedId == R.id.rb_custom ? View.VISIBLE : View.GONE);
            }
        });
        Bundle args = getArguments();
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // Without arguments, the pickers show today and daily is checked.
        int type = 0;
        if (args != null) {
            type = args.getInt("period_type", 0);
            start.setTimeInMillis(args.getLong("start", start.getTimeInMillis()));
            end.setTimeInMillis(args.getLong("end", end.getTimeInMillis()));
        }
        mDpStart.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        mDpEnd.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        // The type indexes PERIOD_IDS directly, so it must be 0 to 3.
        mRgPeriod.check(PERIOD_IDS[type]);
    }

    @Override
    public void onClick(View view) {
        // Dismissed before the listener runs, for OK and cancel alike.
        dismiss();
        if (view.getId() != R.id.btn_ok) {
            listener.onCancelled();
            return;
        }
        // Falls back to daily when no radio id matches.
        int type = 0;
        for (int i = 0; i < PERIOD_IDS.length; i++) {
            if (PERIOD_IDS[i] == mRgPeriod.getCheckedRadioButtonId()) {
                type = i;
            }
        }
        // Every type ends now, and start is midnight today unless moved below. Weekly goes back 6
        // days, so today plus six earlier days make seven: on the 10th it starts the 4th at 00:00.
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        if (type == 1) {
            start.add(Calendar.DATE, -6);
        } else if (type == 2) {
            start.set(Calendar.DAY_OF_MONTH, 1);
        } else if (type == 3) {
            // This set call leaves milliseconds alone, so start keeps the 0 set above and end
            // keeps the current ms.
            start.set(mDpStart.getYear(), mDpStart.getMonth(), mDpStart.getDayOfMonth(), 0, 0, 0);
            end.set(mDpEnd.getYear(), mDpEnd.getMonth(), mDpEnd.getDayOfMonth(), 23, 59, 59);
        }
        listener.onPeriodSelected(type, start, end);
    }
}
