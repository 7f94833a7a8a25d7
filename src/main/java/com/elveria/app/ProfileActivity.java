package com.elveria.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import billions.subs.mager.R;

import com.elveria.app.util.ErrorHandler;
import com.elveria.app.view.LoadingDialog;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Subscriber;
import com.elveria.lib.model.SubscriberResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * The subscriber's own profile: shows the stored Subscriber's name, email and phone and saves them
 * through BillionsApi.updateSubscriber, then stores the changed Subscriber.
 */
public class ProfileActivity extends AppCompatActivity {

    EditText etName;
    EditText etEmail;
    EditText etPhone;
    Subscriber subscriber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        etName = findViewById(R.id.et_name);
        etEmail = findViewById(R.id.et_email);
        etPhone = findViewById(R.id.et_phone);

        subscriber = SharedPrefs.getInstance().getObject(Subscriber.class);
        if (subscriber == null) {
            subscriber = new Subscriber();
        }
        etName.setText(subscriber.full_name);
        etEmail.setText(subscriber.emails);
        etPhone.setText(subscriber.phone0);

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    void save() {
        final String name = etName.getText().toString().trim();
        final String email = etEmail.getText().toString().trim();
        final String phone = etPhone.getText().toString().trim();
        Map<String, Object> params = new HashMap<>();
        params.put("id", subscriber.id);
        params.put("a", "save");
        params.put("full_name", name);
        params.put("emails", email);
        params.put("phone0", phone);
        LoadingDialog.open(this, false);
        BillionsApi.getInstance().updateSubscriber(AppInfo.getId(), params, new ApiCallback<SubscriberResponse>() {
            @Override
            public void onSuccess(ResultWrapper<SubscriberResponse> result) {
                LoadingDialog.dismissCurrent();
                subscriber.full_name = name;
                subscriber.emails = email;
                subscriber.phone0 = phone;
                SharedPrefs.getInstance().putObject(subscriber, Subscriber.class);
                finish();
            }

            @Override
            public void onError(String[] errors, Throwable t) {
                LoadingDialog.dismissCurrent();
                ErrorHandler.showError(ProfileActivity.this, errors, t);
            }
        });
    }
}
