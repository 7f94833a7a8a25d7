package com.elveria.app.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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

/**
 * Asks for the title, the day and the start and end times of a live stream. Without setData it
 * starts at today, from now to an hour later.
 */
public class LiveScheduleDialog extends DialogFragment implements View.OnClickListener {

    public interface OnLiveScheduleSetListener {
        void onConfirm(String title, Calendar date, Calendar startTime, Calendar endTime);
    }

    OnLiveScheduleSetListener listener;
    String title;
    Calendar date = Calendar.getInstance();
    Calendar startTime = Calendar.getInstance();
    Calendar endTime = Calendar.getInstance();

    EditText titleView;
    TextView dateView, startView, endView;

    public LiveScheduleDialog() {
        endTime.add(Calendar.HOUR_OF_DAY, 1);
    }

    public void setData(String title, Date start, Date end) {
        this.title = title;
        date.setTime(start);
        startTime.setTime(start);
        endTime.setTime(end);
    }

    public void setListener(OnLiveScheduleSetListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_live_schedule, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.et_title);
        dateView = view.findViewById(R.id.tv_date);
        startView = view.findViewById(R.id.tv_start_time);
        endView = view.findViewById(R.id.tv_end_time);
        titleView.setText(title);
        dateView.setOnClickListener(this);
        startView.setOnClickListener(this);
        endView.setOnClickListener(this);
        view.findViewById(R.id.btn_done).setOnClickListener(this);
        showValues();
    }

    private void showValues() {
        dateView.setText(new SimpleDateFormat("EEE, d MMM yyyy").format(date.getTime()));
        startView.setText(new SimpleDateFormat("HH:mm").format(startTime.getTime()));
        endView.setText(new SimpleDateFormat("HH:mm").format(endTime.getTime()));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_date) {
            Bundle args = new Bundle();
            args.putInt("year", date.get(Calendar.YEAR));
            args.putInt("month", date.get(Calendar.MONTH));
            args.putInt("day_of_month", date.get(Calendar.DAY_OF_MONTH));
            DatePickerFragment picker = new DatePickerFragment();
            picker.setArguments(args);
            picker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    date.set(year, month, day);
                    showValues();
                }
            });
            picker.show(getFragmentManager(), null);
        } else if (view.getId() == R.id.tv_start_time || view.getId() == R.id.tv_end_time) {
            final Calendar time = view.getId() == R.id.tv_start_time ? startTime : endTime;
            Bundle args = new Bundle();
            args.putInt("hour_of_day", time.get(Calendar.HOUR_OF_DAY));
            args.putInt("minute", time.get(Calendar.MINUTE));
            TimePickerFragment picker = new TimePickerFragment();
            picker.setArguments(args);
            picker.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    time.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    time.set(Calendar.MINUTE, minute);
                    time.set(Calendar.SECOND, 0);
                    showValues();
                }
            });
            picker.show(getFragmentManager(), null);
        } else if (view.getId() == R.id.btn_done) {
            dismiss();
            if (listener != null) {
                listener.onConfirm(titleView.getText().toString(), date, startTime, endTime);
            }
        }
    }
}
