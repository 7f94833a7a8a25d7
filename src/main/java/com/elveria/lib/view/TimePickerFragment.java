package com.elveria.lib.view;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment
    implements TimePickerDialog.OnTimeSetListener {

  TimePickerDialog.OnTimeSetListener timeSetListener;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle args = getArguments();
    // Arguments must be set; a missing key reads as 0.
    int hourOfDay = args.getInt("hour_of_day");
    int minute = args.getInt("minute");

    // Hour 0 means no time was given, yet it also rejects a real midnight value, which is then
    // replaced by the current time.
    if (hourOfDay == 0) {
      // Use the current time as the default time in the picker
      final Calendar c = Calendar.getInstance();
      hourOfDay = c.get(Calendar.HOUR_OF_DAY);
      minute = c.get(Calendar.MINUTE);
    }

    int theme = getArguments().getInt("theme", -1);

    TimePickerDialog timePickerDialog;
    if (theme != -1) {
      // The false argument shows a 12-hour clock with AM/PM.
      timePickerDialog = new TimePickerDialog(getActivity(), theme, this, hourOfDay, minute,
          false);
    } else {
      // Create a new instance of TimePickerDialog and return it
      timePickerDialog = new TimePickerDialog(getActivity(), this, hourOfDay, minute, false);
    }

    return timePickerDialog;
  }

  @Override
  public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    // Selections are dropped when no listener is set.
    if (timeSetListener != null) {
      // Pass the time chosen by the user on to the listener
      timeSetListener.onTimeSet(view, hourOfDay, minute);
    }
  }

  public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener listener) {
    this.timeSetListener = listener;
  }
}
