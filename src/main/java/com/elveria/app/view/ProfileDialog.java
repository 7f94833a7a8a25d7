/*
 * Shows a full-screen profile card for a Subscriber given through setSubscriber or showProfile
 * before the dialog is created. onCreateDialog inflates the layout into an AlertDialog, stretches
 * its window to match the parent, then binds the subscriber's fields; nothing is bound when the
 * subscriber is null. Each field falls back to n/a, and the email, phone, birthday and location
 * rows are hidden when their data is missing. Tapping the email or phone row copies its value to
 * the clipboard. The location may be filled in later by a worker thread through a main-looper
 * handler.
 */
package com.elveria.app.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.lib.model.Subscriber;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProfileDialog extends DialogFragment {

    /**
     * The dialog built in onCreateDialog. The close button dismisses through this reference.
     */
    Dialog dialog;
    View contentView;
    /**
     * Held only in this field and never put in the arguments, so it must be set before
     * onCreateDialog runs.
     */
    Subscriber subscriber;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_profile_popup, null);
        builder.setView(contentView);
        dialog = builder.create();

        // Copies the current window attributes and widens width and height to match the parent, so
        // the profile fills the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_Animation;

        // Binding comes after contentView is inflated, because every lookup in bindProfile goes
        // through it.
        bindProfile();

        return dialog;
    }

    public void setSubscriber(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static ProfileDialog showProfile(FragmentManager fragmentManager, Subscriber subscriber) {
        ProfileDialog dialog = new ProfileDialog();
        dialog.setSubscriber(subscriber);
        dialog.show(fragmentManager, "profile");
        return dialog;
    }

    void bindProfile() {
        if (subscriber != null) {

            TextView nameView, createdAtView, locationView, birthdayView, emailView, phoneView;

            nameView = (TextView) contentView.findViewById(R.id.profile_name);
            createdAtView = (TextView) contentView.findViewById(R.id.profile_created_at);
            locationView = (TextView) contentView.findViewById(R.id.profile_location);
            birthdayView = (TextView) contentView.findViewById(R.id.profile_birthday);
            emailView = (TextView) contentView.findViewById(R.id.profile_email);
            phoneView = (TextView) contentView.findViewById(R.id.profile_phone);
            ImageView iconView = (ImageView) contentView.findViewById(R.id.iv_user);

            if (!TextUtils.isEmpty(subscriber.full_name)) {
                nameView.setText(subscriber.full_name);
            } else {
                nameView.setText("n/a");
            }

            if (!TextUtils.isEmpty(subscriber.emails)) {
                emailView.setText(subscriber.emails);
                // Tapping the row copies the address under the label Email. An empty address hides
                // the row, so there is nothing to tap.
                contentView.findViewById(R.id.ll_email).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.copyToClipboard(view.getContext(), subscriber.emails, "Email");
                    }
                });
            } else {
                emailView.setText("n/a");
                contentView.findViewById(R.id.ll_email).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(subscriber.phone0)) {
                phoneView.setText(subscriber.phone0);
                contentView.findViewById(R.id.ll_phone).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.copyToClipboard(view.getContext(), subscriber.phone0, "Phone number");
                    }
                });
            } else {
                phoneView.setText("n/a");
                contentView.findViewById(R.id.ll_phone).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(subscriber.profile_image)) {
                ImageLoader.loadWithPlaceholder(iconView.getContext(), CommonUtils.resolveUrl(subscriber.profile_image), iconView, R.drawable.img_default_user);
            } else {
                iconView.setImageResource(R.drawable.img_default_user);
            }

            // birth_date is read as epoch milliseconds, and only positive values are shown. A
            // string that is not a number is treated as missing.
            long birthMillis = 0;
            if (!TextUtils.isEmpty(subscriber.birth_date)) {
                try {
                    birthMillis = Long.parseLong(subscriber.birth_date);
                } catch (NumberFormatException e) {
                    birthMillis = 0;
                }
            }
            if (birthMillis > 0) {
                Date date = new Date(birthMillis);
                // SimpleDateFormat without a locale uses the default locale, so the month name
                // follows the device language, for example 5 Mar 1990.
                DateFormat format = new SimpleDateFormat("d MMM yyyy");
                birthdayView.setText(format.format(date));
            } else {
                birthdayView.setText("n/a");
                contentView.findViewById(R.id.ll_birthday).setVisibility(View.GONE);
            }

            // created_at is read as seconds, possibly fractional, and turned into milliseconds.
            // For example, 1500000000.4 becomes 1500000000400 after multiplying by 1000 and
            // rounding.
            if (!TextUtils.isEmpty(subscriber.created_at)) {
                try {
                    Double aDouble = Double.parseDouble(subscriber.created_at);
                    Double aDouble1 = aDouble * 1000;
                    long round = Math.round(aDouble1);
                    SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy");
                    String format = sdf.format(round);
                    createdAtView.setText(format);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                createdAtView.setText("n/a");
            }

            // City and country are used first. If they are missing, the location is
            // reverse-geocoded from lat/lng on a worker thread, as Geocoder may ask the network,
            // and the row is filled on the main thread. If neither is available, the row is hidden.
            if (!TextUtils.isEmpty(subscriber.city) && !TextUtils.isEmpty(subscriber.country)) {
                locationView.setText(subscriber.city + ", " + subscriber.country);
            } else if (!TextUtils.isEmpty(subscriber.lat) && !TextUtils.isEmpty(subscriber.lng)) {
                final Geocoder geo = new Geocoder(getActivity(), Locale.getDefault());
                final double lat = Double.parseDouble(subscriber.lat);
                final double lng = Double.parseDouble(subscriber.lng);
                // A handler on the main looper carries the result back, because views may only be
                // touched on the main thread.
                final Handler handler = new Handler(Looper.getMainLooper());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<Address> found;
                        try {
                            // Asks for at most one address. Any exception counts as no result,
                            // which hides the row.
                            found = geo.getFromLocation(lat, lng, 1);
                        } catch (Exception e) {
                            found = null;
                        }
                        final List<Address> addresses = found;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (addresses != null && addresses.size() > 0) {
                                    // Joins the locality and country name of the first address
                                    // with a comma.
                                    locationView.setText(addresses.get(0).getLocality() + ", " + addresses.get(0).getCountryName());
                                } else {
                                    locationView.setText("n/a");
                                    contentView.findViewById(R.id.ll_location).setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }).start();
            } else {
                locationView.setText("n/a");
                contentView.findViewById(R.id.ll_location).setVisibility(View.GONE);
            }

            contentView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }
}
