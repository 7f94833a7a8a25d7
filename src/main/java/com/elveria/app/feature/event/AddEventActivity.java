/*
 * One form for a calendar event that runs in three modes, chosen by the "generate_type" extra:
 * create (the default 1), edit (2, which needs a "feed") or copy to the clipboard (3). onCreate
 * fills the fields and the start and end calendars. The two date labels open a date picker and
 * then a time picker on those calendars. save either copies the text or sends saveSimpleEvent and
 * closes on success. showDates redraws the labels from start and end after every change, so the
 * calendars are the only place the chosen times are held.
 */
package com.elveria.app.feature.event;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.util.ErrorHandler;
import com.elveria.app.view.ChatTimeDialog;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Feed;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.CommonUtils;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Adds an event (no extras), edits one (generate_type 2 with its "feed") or copies one's title, dates and
 * place to the clipboard (generate_type 3). A saved event ends with RESULT_OK.
 */
public class AddEventActivity extends AppCompatActivity implements View.OnClickListener {

    EditText mEtTitle;
    EditText mEtLocation;
    TextView mTvStart;
    TextView mTvEnd;

    int generateType;
    Feed feed;
    /**
     * Both calendars start at the moment the activity is built. A new event keeps start at that
     * moment, and onCreate moves end one hour later.
     */
    Calendar start = Calendar.getInstance();
    Calendar end = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event);
        mEtTitle = (EditText) findViewById(R.id.et_title);
        mEtLocation = (EditText) findViewById(R.id.et_location);
        mTvStart = (TextView) findViewById(R.id.tv_start);
        mTvEnd = (TextView) findViewById(R.id.tv_end);
        TextView save = (TextView) findViewById(R.id.btn_save);
        mTvStart.setOnClickListener(this);
        mTvEnd.setOnClickListener(this);
        save.setOnClickListener(this);

        generateType = getIntent().getIntExtra("generate_type", 1);
        feed = getIntent().getParcelableExtra("feed");
        if (feed != null) {
            mEtTitle.setText(feed.title);
            mEtLocation.setText(feed.event_location);
            // The feed carries its times as Unix seconds, which are converted here before they
            // replace the default times.
            start.setTime(CommonUtils.fromUnixSeconds(feed.event_start));
            end.setTime(CommonUtils.fromUnixSeconds(feed.event_end));
        } else {
            end.add(Calendar.HOUR_OF_DAY, 1);
        }
        // Mode 3 only changes the button's label here; the actual choice between copying and
        // saving is made in save.
        if (generateType == 3) {
            save.setText(R.string.copy_event);
        }
        showDates();
    }

    void showDates() {
        // The English locale keeps day and month names the same on every device, and the copied
        // text reuses these label strings.
        SimpleDateFormat format = new SimpleDateFormat("EEE, MMM dd yyyy HH:mm", Locale.ENGLISH);
        mTvStart.setText(format.format(start.getTime()));
        mTvEnd.setText(format.format(end.getTime()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_start:
                pickDate(start);
                break;
            case R.id.tv_end:
                pickDate(end);
                break;
            case R.id.btn_save:
                save();
                break;
        }
    }

    /**
     * The same calendar object goes to both dialogs. The time dialog opens only after the date
     * step runs its callback, and showDates runs after each step, so the label follows either one.
     */
    void pickDate(final Calendar calendar) {
        ChatTimeDialog.pickDate(getSupportFragmentManager(), "date", calendar, new Runnable() {
            @Override
            public void run() {
                ChatTimeDialog.pickTime(getSupportFragmentManager(), "time", calendar, new Runnable() {
                    @Override
                    public void run() {
                        showDates();
                    }
                });
                showDates();
            }
        });
    }

    void save() {
        String title = mEtTitle.getText().toString();
        String location = mEtLocation.getText().toString();
        if (TextUtils.isEmpty(title)) {
            mEtTitle.setError("Required");
            return;
        }
        if (generateType == 3) {
            CommonUtils.copyToClipboard(this, title + "\n" + mTvStart.getText() + " - " + mTvEnd.getText()
                    + "\n" + location, "Event");
            finish();
            return;
        }
        // An edit needs both mode 2 and a feed. In mode 2 without a feed, the event is sent with
        // no id and with "now", exactly like a new one.
        boolean edit = generateType == 2 && feed != null;
        ApiRepository.getInstance().saveSimpleEvent(AppInfo.getId(), edit ? feed.id : null, title,
                start.getTime(), end.getTime(), location, false, null, edit ? null : "now", null, null,
                null, null, null, null, null, null, new ApiCallback<JsonObject>() {
                    @Override
                    public void onSuccess(ResultWrapper<JsonObject> result) {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(String[] errors, Throwable e) {
                        ErrorHandler.showError(AddEventActivity.this, errors, e);
                    }
                });
    }
}
