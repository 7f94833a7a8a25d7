/*
 * Collects a title, a day and a start and an end time, and hands them to a listener when save is
 * tapped. setData and setListener are called before the dialog is shown. onViewCreated copies the
 * fields into the views. Each tap on a date or time label opens a picker through the static
 * pickDate or pickTime helper. The helper writes straight into one of the shared Calendar fields
 * and then reruns showValues to refresh the labels. The day stays in its own Calendar, apart from
 * start and end, and the listener receives all three as they are.
 */
package com.elveria.app.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import billions.subs.mager.R;

import com.elveria.lib.view.DatePickerFragment;
import com.elveria.lib.view.TimePickerFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dialog fragment that asks for a chat session's or a live stream's title, day, start and end time.
 */
public class ChatTimeDialog extends DialogFragment implements View.OnClickListener {

    public interface OnChatTimeSetListener {
        void onConfirm(String title, Calendar date, Calendar start, Calendar end);
    }

    /**
     * When no listener is set, save only dismisses the dialog.
     */
    OnChatTimeSetListener listener;
    String title;
    /**
     * All three start at the current moment, so a dialog shown without setData offers today,
     * starting now.
     */
    Calendar date = Calendar.getInstance();
    Calendar start = Calendar.getInstance();
    Calendar end = Calendar.getInstance();

    EditText etTitle;
    TextView tvDate;
    TextView tvStart;
    TextView tvEnd;

    public ChatTimeDialog() {
        // The default end is one hour after the default start, for example a 14:05 start gives a
        // 15:05 end.
        end.add(Calendar.HOUR_OF_DAY, 1);
    }

    /**
     * The day and the start both take the start instant. Call this before the view is created,
     * because showValues and the title field read these fields only in onViewCreated. start and
     * end must not be null, since Calendar.setTime dereferences them.
     */
    public void setData(String title, Date start, Date end) {
        this.title = title;
        this.date.setTime(start);
        this.start.setTime(start);
        this.end.setTime(end);
    }

    public void setListener(OnChatTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is turned off here, before the inflated view is returned and placed in the
        // dialog window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_chat_time, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etTitle = view.findViewById(R.id.et_title);
        tvDate = view.findViewById(R.id.tv_date);
        tvStart = view.findViewById(R.id.tv_start_time);
        tvEnd = view.findViewById(R.id.tv_end_time);
        // Whatever is in the field when save is tapped is what the listener gets, so the user can
        // edit this initial title.
        etTitle.setText(title);
        tvDate.setOnClickListener(this);
        tvStart.setOnClickListener(this);
        tvEnd.setOnClickListener(this);
        view.findViewById(R.id.btn_save).setOnClickListener(this);
        showValues();
    }

    void showValues() {
        tvDate.setText(new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).format(date.getTime()));
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.getDefault());
        tvStart.setText(time.format(start.getTime()));
        tvEnd.setText(time.format(end.getTime()));
    }

    @Override
    public void onClick(View view) {
        // One Runnable serves every picker and refreshes all three labels, whichever Calendar
        // changed.
        Runnable show = new Runnable() {
            @Override
            public void run() {
                showValues();
            }
        };
        if (view.getId() == R.id.tv_date) {
            pickDate(getFragmentManager(), null, date, show);
        } else if (view.getId() == R.id.tv_start_time || view.getId() == R.id.tv_end_time) {
            // The id of the tapped label decides which Calendar the time picker reads from and
            // writes into.
            pickTime(getFragmentManager(), null, view.getId() == R.id.tv_start_time ? start : end, show);
        } else if (view.getId() == R.id.btn_save) {
            // The listener receives the dialog's own Calendar objects, with whatever the pickers
            // last wrote into them.
            dismiss();
            if (listener != null) {
                listener.onConfirm(etTitle.getText().toString(), date, start, end);
            }
        }
    }

    /** Shows a date picker at calendar's day; the day picked goes into calendar, then onSet runs. */
    public static void pickDate(FragmentManager manager, String tag, final Calendar calendar, final Runnable onSet) {
        Bundle args = new Bundle();
        // Calendar.MONTH is zero-based, so the month is passed in the form Calendar keeps it.
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day_of_month", calendar.get(Calendar.DAY_OF_MONTH));
        DatePickerFragment picker = new DatePickerFragment();
        picker.setArguments(args);
        picker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker v, int year, int month, int day) {
                // This set call changes only year, month and day, so the hour and minute already
                // in the Calendar stay.
                calendar.set(year, month, day);
                onSet.run();
            }
        });
        picker.show(manager, tag);
    }

    /** Shows a time picker at calendar's time; the time picked goes into calendar, then onSet runs. */
    public static void pickTime(FragmentManager manager, String tag, final Calendar calendar, final Runnable onSet) {
        Bundle args = new Bundle();
        args.putInt("hour_of_day", calendar.get(Calendar.HOUR_OF_DAY));
        args.putInt("minute", calendar.get(Calendar.MINUTE));
        TimePickerFragment picker = new TimePickerFragment();
        picker.setArguments(args);
        picker.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker v, int hourOfDay, int minute) {
                // Seconds are zeroed so a picked time falls exactly on the minute; milliseconds
                // are left as they were.
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                onSet.run();
            }
        });
        picker.show(manager, tag);
    }
}
