/*
 * Shows a dialog fragment that asks for a recovery email or phone number, chosen by the integer
 * stored under ARG_TYPE, so it must be created with an arguments bundle. Phone mode adds a spinner
 * of country codes sorted by name and preselects the SIM's country. On send, blank input is
 * ignored; otherwise the dialog closes, a phone number is given a "+code " prefix, and the result
 * goes to RecoveryCallback. Closing or cancelling reports onCancelled instead.
 */
package com.elveria.app.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.adapter.CountryCodeAdapter;
import com.elveria.app.util.CountryCodes;

import java.util.Comparator;
import java.util.Locale;

public class RecoveryDialog extends DialogFragment implements View.OnClickListener {

  public static String ARG_TYPE = "type";
  public static int TYPE_EMAIL = 0;
  public static int TYPE_PHONE = 1;

  RecoveryCallback listener;
  EditText accountInput;
  TextView accountLabel;
  TextView accountMessage;
  Spinner countrySpinner;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The no-title feature is requested before the layout is inflated, because window features
    // can't be changed once content exists.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().getAttributes().windowAnimations = R.style.Dialog_Animation;
    return inflater.inflate(R.layout.dialog_recovery, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    view.findViewById(R.id.btn_send).setOnClickListener(this);
    view.findViewById(R.id.btn_close).setOnClickListener(this);

    accountInput = (EditText) view.findViewById(R.id.et_account);
    accountLabel = (TextView) view.findViewById(R.id.tv_account);
    accountMessage = (TextView) view.findViewById(R.id.tv_account_message);
    countrySpinner = (Spinner) view.findViewById(R.id.spn_country_code);

    int type = getArguments().getInt(ARG_TYPE);

    // Any type other than TYPE_EMAIL is treated as a phone number.
    if(type == TYPE_EMAIL) {
      accountInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
      accountLabel.setText("Your Email");
      accountMessage.setText("Please set your recovery email, so if you no longer have access to your phone number you still can log in.");
      countrySpinner.setVisibility(View.GONE);
    } else {
      accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
      accountLabel.setText("Your Phone Number");
      accountMessage.setText("Please set your recovery phone number, so if you no longer have access to your email you still can log in.");
      countrySpinner.setVisibility(View.VISIBLE);
      setupCountrySpinner();
    }
  }

  private void setupCountrySpinner() {
    final CountryCodeAdapter countryAdapter = new CountryCodeAdapter(getActivity(), R.layout.item_spinners, android.R.layout.simple_spinner_dropdown_item);
    // Rows come from the keys of the country code map; their order is then fixed by the name sort
    // below, a case-sensitive String.compareTo.
    for(String country : CountryCodes.getInstance().getCountryCodes().keySet())
      countryAdapter.addCountry(country);
    countryAdapter.sort(new Comparator<CountryCodeAdapter.CountryItem>() {

      @Override
      public int compare(CountryCodeAdapter.CountryItem o1, CountryCodeAdapter.CountryItem o2) {
        return o1.name.compareTo(o2.name);
      }

    });
    countrySpinner.setAdapter(countryAdapter);
    countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        countryAdapter.setSelectedPosition(i);
      }

      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });

    // The SIM ISO code is upper-cased to match the adapter's codes; when it is empty, the spinner
    // keeps its default first row.
    String countryCode = getSimCountryCode();
    if (!TextUtils.isEmpty(countryCode)) {
      int position = countryAdapter.indexOfCode(countryCode);
      countrySpinner.setSelection(position);
    }
  }

  private String getSimCountryCode() {
    TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
    String countryCodeValue = tm.getSimCountryIso().toUpperCase(Locale.getDefault());
    return countryCodeValue;
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.btn_send) {
      String account = accountInput.getText().toString();
      if (TextUtils.isEmpty(account.trim())) {
        return;
      }

      // The dialog closes before the listener check, so with no listener a send only dismisses.
      dismiss();

      if (listener == null) {
        return;
      }

      int type = getArguments().getInt(ARG_TYPE);
      if(type == TYPE_PHONE) {
        try {
          CountryCodeAdapter.CountryItem item = (CountryCodeAdapter.CountryItem)countrySpinner.getSelectedItem();
          // One leading zero is swapped for the country prefix: with phoneCode 44, "0712" becomes
          // "+44 712" and "712" becomes "+44 712".
          if(account.startsWith("0")){
            account = "+"+item.phoneCode +" "+ account.substring(1);
          } else {
            account = "+"+item.phoneCode +" "+ account;
          }
        } catch (NullPointerException e) {
          dismiss();
          if (listener != null) {
            listener.onCancelled();
          }
        }
      }
      listener.onSubmitted(account, type);
    } else {
      dismiss();

      if (listener != null) {
        listener.onCancelled();
      }
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Cancelling with back or an outside tap reports onCancelled, just as the close button does.
    super.onCancel(dialog);

    if (listener != null) {
      listener.onCancelled();
    }
  }

  public void setListener(RecoveryCallback callback) {
    this.listener = callback;
  }

  public interface RecoveryCallback {
    void onSubmitted(String account, int type);

    void onCancelled();
  }
}
