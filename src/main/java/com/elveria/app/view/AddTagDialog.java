/*
 * Shows a dialog that collects a tag title and a link, where a type spinner chooses between a
 * typed web link ("link") and one of the "wa" entries read from the app's metadata JSON, with an
 * optional duration seek bar. A constructor stores the starting title, link and type, and
 * enableDuration must run before the dialog is first shown, because setupContent checks
 * hasDuration only once during onCreate. onCreate fetches the AppInfo singleton and then calls
 * setupContent, which inflates the layout, fills the fields and builds both spinners from
 * appInfo.meta. When Create is tapped, onClick validates the input, normalises the link and passes
 * title, link, type and duration to the listener before dismissing. Each adapter keeps its own
 * selectedPosition, so its drop-down can check the chosen row.
 */
package com.elveria.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.lib.model.AppInfo;
import com.elveria.lib.util.CommonUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

public class AddTagDialog extends Dialog implements View.OnClickListener {

  Spinner typeSpinner;
  Spinner waSpinner;
  EditText linkInput;
  TextView titleView;
  OnTagSubmitListener listener;
  AppInfo appInfo;
  String title, link;
  String linkType;
  Gson gson;
  Context context;
  View durationLayout;
  TextView durationLabel;
  SeekBar durationSeekBar;

  /**
   * Pixel sizes set in onCreate from 300dp and 450dp; they are zero until then.
   */
  int dialogWidth = 0;
  int dialogHeight = 0;
  int duration = 0;
  int maxDuration = 0;

  /**
   * Set only by enableDuration; it decides whether the seek bar is built and whether a zero
   * duration is rejected on submit.
   */
  boolean hasDuration;

  public AddTagDialog(Context context) {
    super(context);
    this.title = "";
    this.link = "";
    this.linkType = "link";
    this.dialogWidth = 0;
    this.dialogHeight = 0;
    this.gson = new Gson();
    this.hasDuration = false;
    this.duration = 0;
    this.maxDuration = 0;
    this.context = context;
  }

  public AddTagDialog(Context context, String title, String link, String linkType) {
    super(context);
    this.title = title;
    this.link = link;
    // A null type falls back to "link", so the type spinner opens on its first row.
    this.linkType = linkType != null ? linkType : "link";
    this.dialogWidth = 0;
    this.dialogHeight = 0;
    this.gson = new Gson();
    this.hasDuration = false;
    this.duration = 0;
    this.maxDuration = 0;
    this.context = context;
  }

  public void onCreate(Bundle b) {
    super.onCreate(b);
    // appInfo must be assigned before setupContent, because both spinner setups read appInfo.meta.
    appInfo = AppInfo.getInstance();
    dialogWidth = (int) CommonUtils.dpToPx(300f, getContext());
    dialogHeight = (int) CommonUtils.dpToPx(450f, getContext());
    setCancelable(true);
    setupContent();
    getWindow().getAttributes().windowAnimations = R.style.Dialog_Animation;
  }

  public void setupContent() {
    // The Window API allows requestFeature only before content is added, so this call has to come
    // before setContentView.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_add_tag);

    typeSpinner = (Spinner) findViewById(R.id.spn_tag);
    waSpinner = (Spinner) findViewById(R.id.spn_wa);

    linkInput = (EditText) findViewById(R.id.et_link);
    titleView = (TextView) findViewById(R.id.et_title);

    titleView.setText(title);
    linkInput.setText(link);

    linkInput.addTextChangedListener(new TextWatcher() {

      public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        // Any edit resets the colour to dark grey, clearing the red that onClick sets for an
        // invalid link.
        linkInput.setTextColor(Color.DKGRAY);
      }

      public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
      }

      public void afterTextChanged(Editable editable) {
      }
    });

    TextView d = (TextView) findViewById(R.id.btn_create_tag);
    // The button reads "Edit" only when the starting title has at least two characters, so a
    // one-letter title such as "A" still shows "Create".
    d.setText(title.length() > 1 ? "Edit" : "Create");

    findViewById(R.id.btn_close).setOnClickListener(this);
    findViewById(R.id.btn_create_tag).setOnClickListener(this);

    setupTypeSpinner();
    setupWaSpinner();

    if (hasDuration) {
      setupDuration();
    }

    // The first value from getScreenSize is compared with 500: above it the dialog is 300dp wide,
    // otherwise it fills the screen width.
    int width = CommonUtils.getScreenSize(getContext())[0] > 500 ? (int) CommonUtils.dpToPx(300f, getContext()) : ViewGroup.LayoutParams.MATCH_PARENT;
    getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  /**
   * Stores the starting and maximum seconds for the seek bar; this has to happen before the dialog
   * is created for the bar to appear.
   */
  public void enableDuration(int duration, int maxDuration) {
    hasDuration = true;
    this.duration = duration;
    this.maxDuration = maxDuration;
  }

  void setupDuration() {
    durationLayout = findViewById(R.id.ll_tag_duration);
    durationLabel = (TextView) findViewById(R.id.tv_tag_duration);
    durationSeekBar = (SeekBar) findViewById(R.id.sb_tag_duration);
    // The maximum is set before the progress, because SeekBar clamps progress to its current max;
    // for example, duration 45 with max 60 would be cut to the default max if the order were
    // reversed.
    durationSeekBar.setMax(maxDuration);

    // The listener is attached before setProgress, so the starting value updates duration and the
    // "Ns" label whenever it differs from the bar's current progress.
    durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      public void onProgressChanged(SeekBar seekBar, int durationProgress, boolean b) {
        duration = seekBar.getProgress();
        durationLabel.setText(duration + "s");
      }

      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });
    durationSeekBar.setProgress(duration);
    durationLayout.setVisibility(View.VISIBLE);
  }

  private void setupTypeSpinner() {
    final StringSpinnerAdapter adapter = new StringSpinnerAdapter(getContext(), R.layout.item_spinners, android.R.layout.simple_spinner_dropdown_item);
    // "Link" is always position 0, and the click and selection logic depend on that index.
    adapter.addItem("Link");

    if (!TextUtils.isEmpty(appInfo.meta)) {
      com.google.gson.JsonObject meta = gson.fromJson(appInfo.meta, com.google.gson.JsonObject.class);
      // A second type row is added only when metadata has a non-null, non-empty "wa0" value.
      if (meta != null && meta.get("wa0") != null && !meta.get("wa0").isJsonNull() && !TextUtils.isEmpty(meta.get("wa0").getAsString())) {
        adapter.addItem("WhatsApp");
      }
    }
    typeSpinner.setAdapter(adapter);
    typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      public void onItemSelected(AdapterView<?> adapterview, View view, int i, long l) {
        adapter.setSelectedPosition(i);
        // Both inputs are hidden first, so exactly one of them is visible: the link field for row
        // 0, the "wa" spinner for any other row.
        linkInput.setVisibility(View.GONE);
        waSpinner.setVisibility(View.GONE);
        if (i == 0) {
          linkInput.setVisibility(View.VISIBLE);
        } else {
          waSpinner.setVisibility(View.VISIBLE);
        }
      }

      public void onNothingSelected(AdapterView<?> adapterview) {
      }
    });

    if (linkType != null && linkType.equals("wa") && adapter.getCount() > 1) {
      // If no WhatsApp entry exists, the adapter has one item, so "Link" is selected instead.
      typeSpinner.setSelection(1);
    } else {
      typeSpinner.setSelection(0);
    }
  }

  private void setupWaSpinner() {
    final WhatsAppAdapter adapter = new WhatsAppAdapter(getContext(), R.layout.item_spinners, android.R.layout.simple_spinner_dropdown_item);
    // Stays 0, the first entry, unless the current link matches a key.
    int selection = 0;

    if (!TextUtils.isEmpty(appInfo.meta)) {
      com.google.gson.JsonObject meta = gson.fromJson(appInfo.meta, com.google.gson.JsonObject.class);
      if (meta != null) {
        // collect the consecutive wa0, wa1, ... entries until the first missing one
        for (int i = 0, b = 1; b != 0; i++) {
          String t = "wa" + i;
          if (meta.get(t) != null && !meta.get(t).isJsonNull()) {
            // Each row is stored as "key|value", for example "wa1|X", so the submitted link keeps
            // the key and the adapter can display only the part after the bar.
            adapter.addItem(t + "|" + meta.get(t).getAsString());
            // Later keys overwrite earlier matches: with a link beginning "wa10", both "wa1" and
            // "wa10" match, and the loop ends on 10.
            if (!TextUtils.isEmpty(link) && link.startsWith(t)) {
              selection = i;
            }
          } else {
            // Clearing b ends the loop at the first missing key, so a gap such as wa0, wa2 lists
            // only wa0.
            b = 0;
          }
        }
      }
    }
    waSpinner.setAdapter(adapter);
    waSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      public void onItemSelected(AdapterView<?> adapterview, View view, int i, long l) {
        adapter.setSelectedPosition(i);
      }

      public void onNothingSelected(AdapterView<?> adapterview) {
      }
    });
    waSpinner.setSelection(selection);
  }

  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_close:
        dismiss();
        break;
      case R.id.btn_create_tag:
        // The fields are copied before validation, so a rejected submit still updates title, link
        // and linkType.
        title = titleView.getText().toString();
        link = linkInput.getText().toString();
        linkType = typeSpinner.getSelectedItemPosition() == 0 ? "link" : "wa";
        if (typeSpinner.getSelectedItemPosition() == 0) {
          if (titleView.getText().length() < 1 || linkInput.getText().length() < 1) {
            CommonUtils.showToast(context,"Fill all the required fields.");
            return;
          }
          if (!Patterns.WEB_URL.matcher(linkInput.getText().toString()).matches()) {
            linkInput.setTextColor(Color.RED);
            CommonUtils.showToast(context,"Please enter a valid link");
            return;
          }
          if (!link.startsWith("http://") && !link.startsWith("https://")) {
            link = "http://" + link;
          }
        } else {
          if (titleView.getText().length() < 1) {
            CommonUtils.showToast(context,"Fill all the required fields.");
            return;
          }
          // For the "wa" type the link becomes the whole stored row, key prefix included, such as
          // "wa1|X".
          link = (String) waSpinner.getItemAtPosition(waSpinner.getSelectedItemPosition());
        }

        // The zero-duration check applies only when enableDuration was called; otherwise duration
        // stays 0 and is passed through as 0.
        if (hasDuration && duration == 0) {
          CommonUtils.showToast(context,"Duration must be bigger than zero.");
          return;
        }

        if (listener != null) {
          listener.onTagSubmitted(title, link, linkType, duration);
        }
        dismiss();
        break;
      default:
        // Any other clicked view closes the soft keyboard for its window.
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        break;
    }
  }

  public void setListener(OnTagSubmitListener listener) {
    this.listener = listener;
  }

  /**
   * Adapter over plain strings that uses one layout for the closed spinner and another for the
   * drop-down rows.
   */
  public static class StringSpinnerAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    ArrayList<String> items;
    int itemLayout, dropDownLayout, selectedPosition;

    public StringSpinnerAdapter(Context context, int itemLayout, int dropDownLayout) {
      this(context, new ArrayList<String>(), itemLayout, dropDownLayout);
    }

    public StringSpinnerAdapter(Context context, ArrayList<String> items, int itemLayout, int dropDownLayout) {
      inflater = LayoutInflater.from(context);
      this.context = context;
      this.items = items;
      this.itemLayout = itemLayout;
      this.dropDownLayout = dropDownLayout;
    }

    public int getCount() {
      return items.size();
    }

    public Object getItem(final int i) {
      return items.get(i);
    }

    /**
     * Every row reports id 0, so callers must go by position, not by id.
     */
    public long getItemId(int i) {
      return 0;
    }

    public void addItem(String code) {
      items.add(code);
    }

    public void setSelectedPosition(int selectedPosition) {
      this.selectedPosition = selectedPosition;
    }

    @Override
    public View getDropDownView(int i, View convertView, ViewGroup parent) {
      // On first inflation the text view is stored as the row's tag, so recycled rows skip
      // findViewById.
      if(convertView == null) {
        convertView = inflater.inflate(dropDownLayout, parent, false);
        CheckedTextView v = (CheckedTextView)convertView.findViewById(android.R.id.text1);
        convertView.setTag(v);
      }
      CheckedTextView holder = (CheckedTextView) convertView.getTag();

      String item = items.get(i);
      holder.setText(item);
      // Only the row that equals the last selectedPosition is shown as checked.
      holder.setChecked(selectedPosition == i);

      return convertView;
    }

    @Override
    public View getView(final int i, View convertView, final ViewGroup parent) {
      if(convertView == null) {
        convertView = inflater.inflate(itemLayout, parent, false);
        TextView v = (TextView)convertView.findViewById(android.R.id.text1);
        convertView.setTag(v);
      }
      TextView holder = (TextView) convertView.getTag();

      String item = items.get(i);
      holder.setText(item);
      return convertView;
    }
  }

  /**
   * Same structure as StringSpinnerAdapter, but its rows hold "key|value" strings and only the
   * value is displayed.
   */
  public static class WhatsAppAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    ArrayList<String> items;
    int itemLayout, dropDownLayout, selectedPosition;

    public WhatsAppAdapter(Context context, int itemLayout, int dropDownLayout) {
      this(context, new ArrayList<String>(), itemLayout, dropDownLayout);
    }

    public WhatsAppAdapter(Context context, ArrayList<String> items, int itemLayout, int dropDownLayout) {
      inflater = LayoutInflater.from(context);
      this.context = context;
      this.items = items;
      this.itemLayout = itemLayout;
      this.dropDownLayout = dropDownLayout;
    }

    public int getCount() {
      return items.size();
    }

    public Object getItem(final int i) {
      return items.get(i);
    }

    public long getItemId(int i) {
      return 0;
    }

    public void addItem(String code) {
      items.add(code);
    }

    public void setSelectedPosition(int selectedPosition) {
      this.selectedPosition = selectedPosition;
    }

    @Override
    public View getDropDownView(int i, View convertView, ViewGroup parent) {
      if(convertView == null) {
        convertView = inflater.inflate(dropDownLayout, parent, false);
        CheckedTextView v = (CheckedTextView)convertView.findViewById(android.R.id.text1);
        convertView.setTag(v);
      }
      CheckedTextView holder = (CheckedTextView) convertView.getTag();

      String item = items.get(i);
      // The text after the first "|" is shown, so "wa0|X" displays "X"; a row with no bar gives
      // indexOf -1, and the whole string is shown.
      holder.setText(item.substring(item.indexOf("|") + 1));
      holder.setChecked(selectedPosition == i);

      return convertView;
    }

    @Override
    public View getView(final int i, View convertView, final ViewGroup parent) {
      if(convertView == null) {
        convertView = inflater.inflate(itemLayout, parent, false);
        TextView v = (TextView)convertView.findViewById(android.R.id.text1);
        convertView.setTag(v);
      }
      TextView holder = (TextView) convertView.getTag();

      String item = items.get(i);
      holder.setText(item.substring(item.indexOf("|") + 1));
      return convertView;
    }
  }

  /**
   * linkType is "link" or "wa"; when duration was enabled, duration is above zero.
   */
  public interface OnTagSubmitListener {
    void onTagSubmitted(String title, String link, String linkType, int duration);
  }
}
