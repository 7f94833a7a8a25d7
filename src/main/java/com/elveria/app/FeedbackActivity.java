/*
 * Feedback form that trims the text, collapses runs of line separators so at most two remain in a
 * row, and rejects empty input with a dialog. Otherwise it sends the text through
 * BillionsApi.sendFeedback. On success a thank-you dialog appears, the input is cleared, and
 * confirming the dialog closes the screen. Touches ending or moving outside the focused EditText
 * hide the soft keyboard.
 */
package com.elveria.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import billions.subs.mager.R;

import com.elveria.app.view.YesNoDialog;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.view.XEditText;
import com.elveria.lib.view.XTextView;
import com.google.gson.JsonObject;

public class FeedbackActivity extends AppCompatActivity {

    XEditText feedbackInput;
    XTextView sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_feedback);

        feedbackInput = (XEditText) findViewById(R.id.et_feedback);
        sendButton = (XTextView) findViewById(R.id.btn_send);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trimming first removes leading and trailing separators, so only inner runs reach
                // the collapse loop.
                String input = feedbackInput.getText().toString().trim();



                StringBuilder sb = new StringBuilder(input);

                // Keep at most two consecutive line separators
                int newlineIndex = -1;
                int counter = 0;
                int lastNewLine = newlineIndex;
                // Starting from -1, the pre-increment searches from 0 and then just past each hit.
                // deleteCharAt removes one character, so one-character separators are expected.
                // Trace for "a\n\n\nb": hits at 1, 2 and 3; the third is adjacent with counter 1,
                // so it is deleted, leaving "a\n\nb".
                while((newlineIndex = sb.indexOf(System.getProperty("line.separator"), ++newlineIndex)) != -1) {

                    if(newlineIndex == lastNewLine+1) {
                        if(counter >= 1) {
                            // The post-decrement makes the next search start where the following
                            // character shifted into after the deletion.
                            sb.deleteCharAt(newlineIndex--); //drop an extra consecutive separator
                        }
                        counter++;
                    } else {
                        counter = 0;
                    }

                    lastNewLine = newlineIndex;
                }

                input = sb.toString();
                // Input made only of whitespace is empty after trimming and is rejected here.
                if(TextUtils.isEmpty(input)){
                    YesNoDialog.showMessage(FeedbackActivity.this,"Message cannot be empty");
                }
                else {
                    BillionsApi.getInstance().sendFeedback(new ApiCallback<JsonObject>() {
                        @Override
                        public void onSuccess(ResultWrapper<JsonObject> result) {
                            super.onSuccess(result);
                            YesNoDialog.showWithoutIcon(FeedbackActivity.this,null, "Thank you for your input", new YesNoDialog.YesNoListener() {
                                @Override
                                public void onClick(YesNoDialog.ButtonResult button) {
                                    finish();
                                }
                            });
                            // Cleared right away, while the dialog is still showing.
                            feedbackInput.setText("");
                        }

                        @Override
                        public void onError(String[] errors, Throwable throwable) {
                            // Failures only reach the base ApiCallback; the text stays in the
                            // field.
                            super.onError(errors, throwable);
                        }
                    }, input);

                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View view = getCurrentFocus();
        // Converts the raw screen touch into the view's parent coordinates before comparing it
        // with the view's bounds. Example: a view at screen x 100 with left 20, touched at raw x
        // 50, gives x = -30, which is outside, so the keyboard hides. The event is always passed
        // on afterwards.
        if (view != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) && view instanceof EditText && !view.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            view.getLocationOnScreen(scrcoords);
            float x = event.getRawX() + view.getLeft() - scrcoords[0];
            float y = event.getRawY() + view.getTop() - scrcoords[1];
            if (x < view.getLeft() || x > view.getRight() || y < view.getTop() || y > view.getBottom())
                hideKeyboard(this);
        }
        return super.dispatchTouchEvent(event);
    }


    public static void hideKeyboard(Activity mActivity) {

        // Uses the decor view's window token, so hiding does not depend on which view holds focus.
        if (null != mActivity && null != mActivity.getWindow() && null != mActivity.getWindow().getDecorView()) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);

        }

    }

}
