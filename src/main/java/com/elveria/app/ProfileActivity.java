/*
 * Edits the locally stored Subscriber. onCreate fills the fields and the location label from it.
 * save sends the edited name, email and phone, writes them back to SharedPrefs only after the
 * server accepts, then closes the screen. The location row opens MapActivity for a result, and
 * onActivityResult sends the picked coordinates; on success it stores them, clears city and
 * country and shows the returned address. A LoadingDialog covers each request and is dismissed on
 * both outcomes.
 */
package com.elveria.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
 * through BillionsApi.updateSubscriber, then stores the changed Subscriber. Its location row picks a
 * place in MapActivity and saves its position through BillionsApi.saveProfile.
 */
public class ProfileActivity extends AppCompatActivity {

    EditText etName;
    EditText etEmail;
    EditText etPhone;
    TextView tvLocation;
    Subscriber subscriber;
    /**
     * Request code that ties the MapActivity result to this screen.
     */
    static final int LOCATION_REQUEST = 7301;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        etName = findViewById(R.id.et_name);
        etEmail = findViewById(R.id.et_email);
        etPhone = findViewById(R.id.et_phone);

        // A fresh Subscriber stands in when none is stored, so its fields may all be null and show
        // as empty.
        subscriber = SharedPrefs.getInstance().getObject(Subscriber.class);
        if (subscriber == null) {
            subscriber = new Subscriber();
        }
        etName.setText(subscriber.full_name);
        etEmail.setText(subscriber.emails);
        etPhone.setText(subscriber.phone0);
        tvLocation = findViewById(R.id.tv_location);
        // An address needs both parts; for example, city Lyon and country France give "Lyon,
        // France". With either part missing, the label falls back to "lat, lng", and without those
        // to no text.
        final String address = TextUtils.isEmpty(subscriber.city) || TextUtils.isEmpty(subscriber.country)
                ? null : subscriber.city + ", " + subscriber.country;
        final boolean hasPosition = !TextUtils.isEmpty(subscriber.lat) && !TextUtils.isEmpty(subscriber.lng);
        tvLocation.setText(address != null ? address : hasPosition ? subscriber.lat + ", " + subscriber.lng : null);
        tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, MapActivity.class);
                // hasPosition and address were fixed when onCreate ran, but the coordinates
                // themselves are read from subscriber at click time.
                if (hasPosition) {
                    intent.putExtra("EXTRA_LATITUDE", Double.parseDouble(subscriber.lat));
                    intent.putExtra("EXTRA_LONGITUDE", Double.parseDouble(subscriber.lng));
                }
                intent.putExtra("EXTRA_FULL_ADDRESS", address);
                startActivityForResult(intent, LOCATION_REQUEST);
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * The trimmed input is sent. Only the name is required, so an empty email or phone is saved as
     * an empty string.
     */
    void save() {
        final String name = etName.getText().toString().trim();
        final String email = etEmail.getText().toString().trim();
        final String phone = etPhone.getText().toString().trim();
        if (name.isEmpty()) {
            etName.setError(getString(R.string.mandatory_field));
            return;
        }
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
                // The local object changes only after success, so a failed save leaves it and the
                // stored copy untouched and keeps the screen open.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request, or a cancelled pick, changes nothing.
        if (requestCode != LOCATION_REQUEST || resultCode != Activity.RESULT_OK) {
            return;
        }
        // Missing extras read as 0.0.
        final double lat = data.getDoubleExtra("EXTRA_LATITUDE", 0.0);
        final double lng = data.getDoubleExtra("EXTRA_LONGITUDE", 0.0);
        final String address = data.getStringExtra("EXTRA_FULL_ADDRESS");
        LoadingDialog.open(this, false);
        // City and country are sent empty, so the server's old place is not shown for the new position.
        BillionsApi.getInstance().saveProfile(AppInfo.getId(), null, null, null, lng, lat, "", "", null,
                new ApiCallback<SubscriberResponse>() {
            @Override
            public void onSuccess(ResultWrapper<SubscriberResponse> result) {
                LoadingDialog.dismissCurrent();
                // Stored as strings, so 48.85 becomes "48.85", the form onCreate parses back. With
                // city and country cleared, the next onCreate labels the row with these
                // coordinates.
                subscriber.lat = String.valueOf(lat);
                subscriber.lng = String.valueOf(lng);
                subscriber.city = null;
                subscriber.country = null;
                SharedPrefs.getInstance().putObject(subscriber, Subscriber.class);
                // The label shows the picked address only for this visit; the address is not
                // stored.
                tvLocation.setText(address);
            }

            @Override
            public void onError(String[] errors, Throwable t) {
                LoadingDialog.dismissCurrent();
                ErrorHandler.showError(ProfileActivity.this, errors, t);
            }
        });
    }
}
