package com.elveria.lib.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
    implements DatePickerDialog.OnDateSetListener {

  DatePickerDialog.OnDateSetListener dateSetListener;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle args = getArguments();
    // Arguments must be set; a missing key reads as 0.
    int year = args.getInt("year");
    int month = args.getInt("month");
    int day = args.getInt("day_of_month");

    // Year 0 means no date was given, so the whole date falls back to today.
    if (year == 0) {
      // Use the current date as the default date in the picker
      final Calendar c = Calendar.getInstance();
      year = c.get(Calendar.YEAR);
      // Calendar months are zero-based, matching what DatePickerDialog expects.
      month = c.get(Calendar.MONTH);
      day = c.get(Calendar.DAY_OF_MONTH);
    }

    // -1 means no theme argument, so the dialog uses the default theme.
    int theme = getArguments().getInt("theme", -1);

    DatePickerDialog datePickerDialog;
    if (theme != -1) {
      datePickerDialog = new DatePickerDialog(getActivity(), theme, this, year, month, day);
    } else {
    // Create a new instance of DatePickerDialog and return it
      datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
    }

    return datePickerDialog;
  }

  @Override
  public void onDateSet(DatePicker view, int year, int month, int day) {
    // Selections are dropped when no listener is set.
    if (dateSetListener != null) {
      // Pass the date chosen by the user on to the listener
      dateSetListener.onDateSet(view, year, month, day);
    }
  }

  public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
    this.dateSetListener = listener;
  }
}
