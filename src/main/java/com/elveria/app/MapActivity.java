/*
 * Lets the user pick a point on a Google map and returns its coordinates and a readable address to
 * the caller. onCreate binds the views and waits for the map. initMap then checks location
 * permissions, configures the map, and either restores a point passed in the launching intent or
 * centers on the device's location. Each tap, text search or moveToLatLng call runs a GeocodeTask.
 * searchAddress and cancelGeocode keep only the latest task in geocodeTask able to show results,
 * because a cancelled task reports through onCancelled instead. The done button writes the
 * selection back into the launching intent as the result.
 */
package com.elveria.app;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.elveria.app.util.ErrorHandler;
import com.elveria.lib.util.PermissionUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * This activity is used for selecting a location on the map with pinpoint
 */
public class MapActivity extends AppCompatActivity implements LocationListener, GoogleMap.OnMapClickListener {

    /**
     * Requested together under code 9813; initMap goes on only when every one is granted.
     */
    private static final String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.INTERNET};

    @BindView(R.id.btn_search_close)
    View mBtnSearchClose;

    @BindView(R.id.et_search)
    EditText mEtSearch;

    @BindView(R.id.tv_title)
    TextView mTvAddressTitle;

    @BindView(R.id.tv_address)
    TextView mTvAddressFull;

    @BindView(R.id.ll_address)
    ViewGroup mLLAddress;

    @BindView(R.id.lv_search_result)
    ListView mLvSearch;

    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;


    /**
     * Null until onMapReady; onMapClick and moveToLatLng are reached only after initMap has run
     * with it set.
     */
    private GoogleMap map;

    private LocationManager locationManager;

    /**
     * The pinned point: null until the first tap, restored extra or chosen search result. It is
     * read by reverse geocoding and by confirmSelection.
     */
    private LatLng selectedLatLng;
    /**
     * The most recent geocoding task; searchAddress cancels it before replacing it.
     */
    GeocodeTask geocodeTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        ButterKnife.bind(this);

            // Both panels start hidden. The address panel appears on the first pin, and the result
            // list appears whenever its adapter reports rows.
            mLLAddress.setVisibility(View.GONE);
            mLvSearch.setVisibility(View.GONE);

        // When ErrorHandler.check fails, the activity closes without loading the map.
        if (ErrorHandler.check(this, true)) {

            ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map))
                    .getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            map = googleMap;
                            initMap();
                        }
                    });

            mEtSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The clear button is only shown here; the btn_search_close click hides it
                    // again.
                    if (s.length() > 0 && mBtnSearchClose.getVisibility() != View.VISIBLE) {
                        mBtnSearchClose.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Any editor action starts a forward search when the text is non-empty; returning true
            // consumes the action even when the text is empty.
            mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (!TextUtils.isEmpty(v.getText())) {
                        searchAddress(v.getText().toString());
                    }
                    return true;
                }
            });

        } else {
            finish();
        }

    }


    /**
     * Re-entered from onRequestPermissionsResult and from the permission dialog, so it may run
     * more than once. Without permission it only requests them and returns.
     */
    @SuppressLint("MissingPermission")
    void initMap() {
        if (!PermissionUtils.hasPermissions(this, locationPermissions)) {
            PermissionUtils.requestPermissions(this, locationPermissions, 9813);

        } else {

            map.setMyLocationEnabled(true);
            map.setTrafficEnabled(false);
            map.setIndoorEnabled(false);
            map.setBuildingsEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setTiltGesturesEnabled(false);

            // Resolved here so that checkLocationEnabled and the location requests below share one
            // manager.
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            checkLocationEnabled();

            double lat = getIntent().getDoubleExtra("EXTRA_LATITUDE", 0.0),
                    lng = getIntent().getDoubleExtra("EXTRA_LONGITUDE", 0.0);
            // A coordinate of exactly 0.0 in either extra counts as absent, which falls through to
            // the device-location path.
            if (lat != 0.0 && lng != 0.0) {
                // onMapClick pins the point and starts a reverse geocode; moveToLatLng then
                // cancels it and starts another after centering.
                onMapClick(new LatLng(lat, lng));
                moveToLatLng(new LatLng(lat, lng));

                String fullAddress = getIntent().getStringExtra("EXTRA_FULL_ADDRESS");
                if (!TextUtils.isEmpty(fullAddress)) {
                    // A caller-supplied address wins: the pending reverse geocode is cancelled and
                    // the title takes the text before the first comma, so "A, B, C" shows "A"
                    // above the full "A, B, C".
                    cancelGeocode();
                    mTvAddressTitle.setText(fullAddress.contains(",") ?
                            fullAddress.substring(0, fullAddress.indexOf(",")) : fullAddress);
                    mTvAddressFull.setText(fullAddress);
                }

            } else {
                // The cached GPS fix, if any, centers the map at once. The single network update
                // re-centers it later and is delivered as onLocationChanged on this thread's
                // looper.
                Location myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (myLocation != null) {
                    onLocationChanged(myLocation);
                }
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, MapActivity.this,
                        Looper.myLooper());
            }

            map.setOnMapClickListener(this);
            // Returning true consumes marker taps so the map's default behaviour (info window,
            // camera move) does not run.
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    return true;// disable default listener
                }
            });
        }
    }


    /**
     * Also callable before initMap, hence the lazy lookup of the manager.
     */
    void checkLocationEnabled() {
        if (locationManager == null) {
            locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        }

        // exceptions will be thrown if provider is not permitted.
        boolean gpsEnabled = false, networkEnabled = false;

        // A provider check that throws leaves that provider counted as disabled.
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // The dialog appears only when both providers are off. Its positive button opens the
        // system location settings with a slide-up transition.
        if (!gpsEnabled && !networkEnabled) {
            showDialogRes(R.string.location_dialog_box_title, R.string.location_dialog_box_message, "Turn on",
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_up, R.anim.stay);
                }
            });
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 9813:
                // Decided by re-checking the permissions rather than reading grantResults. If any
                // permission is still missing, "Allow" reruns initMap, which asks again.
                if (!PermissionUtils.hasPermissions(this, locationPermissions)) {
                    showDialog("No location access",
                            "To continue, this function needs permission to access your device location."
                            , "Allow", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MapActivity.this.initMap();
                        }
                    });

                } else {
                    initMap();//continue
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Clearing removes the previous pin, so at most one marker exists at a time.
        map.clear();
        map.addMarker(new MarkerOptions()
                .position(latLng)
                .title("Dropped pin")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

        selectedLatLng = latLng;

        // A null query means reverse-geocode selectedLatLng, which was set just above.
        searchAddress(null);
        showAddressPanel();
        hideKeyboard();
    }

    public void moveToLocation(Location location) {
        double currentLatitude = location.getLatitude();
        double currentLongitude = location.getLongitude();
        moveToLatLng(new LatLng(currentLatitude, currentLongitude));
    }

    /**
     * Null is ignored, for example when the address panel is tapped before any pin exists. Centers
     * instantly, animates the zoom to level 15, then reverse-geocodes selectedLatLng rather than
     * latLng.
     */
    public void moveToLatLng(LatLng latLng) {
        if (latLng != null) {
            map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            map.animateCamera(CameraUpdateFactory.zoomTo(15));
            map.getMaxZoomLevel();
            searchAddress(null);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Both the cached fix and the single network update land here; they move the camera but
        // drop no pin.
        moveToLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending lookup and the pending single location update so neither calls back
        // into a destroyed activity.
        cancelGeocode();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Optional
    @OnClick({R.id.ll_address, R.id.btn_search_close, R.id.btn_done, R.id.btn_back})
    public void onClick(View button) {

        switch (button.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.ll_address:
                moveToLatLng(selectedLatLng);
                break;

            // Resets the search: hides the clear button and result list, empties the field and
            // cancels any running lookup.
            case R.id.btn_search_close:
                mBtnSearchClose.setVisibility(View.GONE);
                mLvSearch.setVisibility(View.GONE);
                mEtSearch.setText(null);
                cancelGeocode();
                break;

            case R.id.btn_done:
                confirmSelection();
                break;
        }

        hideKeyboard();
    }


    /**
     * Writes into the launching intent itself, so the caller gets its own extras back, updated.
     * Coordinates are added only when a pin exists, while the address text is always sent and may
     * be empty. Inside a parent activity, the result goes to the parent.
     */
    void confirmSelection() {
        Intent intent = getIntent();
        if (selectedLatLng != null) {
            intent.putExtra("EXTRA_LATITUDE", selectedLatLng.latitude);
            intent.putExtra("EXTRA_LONGITUDE", selectedLatLng.longitude);
        }
        intent.putExtra("EXTRA_FULL_ADDRESS", mTvAddressFull.getText().toString());

        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }


    /**
     * Resolves the string resources and delegates to showDialog.
     */
    void showDialogRes(int titleRes, int descRes, String okTitle, DialogInterface.OnClickListener listener) {
        showDialog(getString(titleRes), getString(descRes), okTitle, listener);
    }

    /**
     * The negative button only dismisses. The window animation style is set on the created dialog
     * before show so that it applies on opening.
     */
    void showDialog(String title, String desc, String okTitle, DialogInterface.OnClickListener listener) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialogBuilder
                .setTitle(title)
                .setMessage(desc)
                .setPositiveButton(okTitle, listener)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_Animation;

        alertDialog.show();
    }


    /**
     * An AsyncTask instance runs once, so each call builds a new task after cancelling the old
     * one. An empty or null query selects reverse geocoding of selectedLatLng; any other text runs
     * a forward search.
     */
    void searchAddress(final String query) {
        cancelGeocode();

        geocodeTask = new GeocodeTask();
        if (TextUtils.isEmpty(query)) {
            geocodeTask.executeReverse(selectedLatLng);
        } else {
            geocodeTask.executeSearch(query);
        }
    }

    /**
     * cancel(true) may interrupt the background lookup. A cancelled task reports through
     * onCancelled, which resets the progress bar and the text alpha.
     */
    void cancelGeocode() {
        if (geocodeTask != null) {
            geocodeTask.cancel(true);
        }
    }

    /**
     * Cancelling first matters when a search result is picked: onMapClick and moveToLatLng have
     * just started reverse lookups, and stopping them keeps the chosen address from being
     * overwritten. A null address leaves the panel text unchanged.
     */
    void showAddress(Address address) {
        cancelGeocode();
        if (address != null) {
            String[] addressText = formatAddress(address);
            mTvAddressTitle.setText(addressText[0]);
            mTvAddressFull.setText(addressText[1]);
        }
    }

    /**
     * Animates only the first appearance: a 300 ms fade-in while the panel slides up from a 50 px
     * offset.
     */
    void showAddressPanel() {
        if (mLLAddress.getVisibility() != View.VISIBLE) {
            ObjectAnimator oa1 = ObjectAnimator.ofFloat(mLLAddress, View.ALPHA, 0, 1).setDuration(300),
                    oa2 = ObjectAnimator.ofFloat(mLLAddress, View.TRANSLATION_Y, 50, 0).setDuration(300);
            AnimatorSet as = new AnimatorSet();
            as.playTogether(oa1, oa2);
            as.start();

            mLLAddress.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Clearing focus and setting the always-hidden mode keep the keyboard from reopening; the
     * explicit hide covers a view that still holds focus.
     */
    void hideKeyboard() {
        getWindow().getDecorView().clearFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Returns {title, details}, both null for a null address. An addressLine that contains a comma
     * is used as is for details, and its first part becomes the title. Otherwise the parts are
     * joined and their " null" pieces stripped. For example, addressLine "X", locality null,
     * adminArea "R" and country null give "X, null, R, null", then "X, R, null", then "X, R,",
     * then "X, R", with title "X". With no addressLine and no locality, the title is "Dropped
     * pin".
     */
    String[] formatAddress(Address address) {
        String title = null, details = null;

        String addressLine = null, locality = null, adminArea = null, country = null;

        if (address != null) {
            addressLine = address.getAddressLine(0);
            locality = address.getLocality();
            adminArea = address.getAdminArea();
            country = address.getCountryName();

            details = !TextUtils.isEmpty(addressLine) && addressLine.contains(",") ?
                    addressLine : TextUtils.isEmpty(addressLine) ?
                    locality + ", " + adminArea + ", " + country
                    : addressLine + ", " + locality + ", " + adminArea + ", " + country;

            // Only a null preceded by a space is removed, that is, one that was not the first
            // part.
            details = details.replace(" null,", "").replace(" null", "");
            // Trims the trailing comma left when the last part was null, then any trailing space.
            if (details.endsWith(","))
                details = details.substring(0, details.lastIndexOf(","));
            if (details.endsWith(" "))
                details = details.substring(0, details.lastIndexOf(" "));

            title = !TextUtils.isEmpty(addressLine) && addressLine.contains(",") ?
                    addressLine.substring(0, addressLine.indexOf(",")) : TextUtils.isEmpty(addressLine) ?
                    TextUtils.isEmpty(locality) ?
                            "Dropped pin"
                            : locality
                    : addressLine;
        }
        return new String[] {title, details};
    }


    /**
     * Lists search results in the category row layout with its add button hidden, showing each
     * address's details text.
     */
    public class AddressAdapter extends ArrayAdapter<Address> {

        AddressAdapter(Context context, List<Address> addresses) {
            super(context, R.layout.component_category, addresses);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The add button is hidden only on fresh inflation; recycled rows already have it
                // hidden.
                view = vi.inflate(R.layout.component_category, null);
                view.findViewById(R.id.btn_category_add_subs).setVisibility(View.GONE);
            }

            TextView tvTitle = view.findViewById(R.id.tv_category_title);
            tvTitle.setText(formatAddress(getItem(position))[1]);

            return view;
        }

        /**
         * Because the count also shows or hides the result list, an empty search hides the list
         * with no extra code.
         */
        @Override
        public int getCount() {
            int count = super.getCount();
            mLvSearch.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            return count;
        }
    }


    /**
     * Set query or reverseLatLng through executeSearch or executeReverse; the varargs parameter is
     * never read. A non-empty query takes precedence in doInBackground.
     */
    @SuppressLint("StaticFieldLeak")
    public class GeocodeTask extends AsyncTask<LatLng, Void, List<Address>> {

        LatLng reverseLatLng;
        String query;

        /**
         * Geocoding uses the device's default locale.
         */
        Geocoder geocoder = new Geocoder(MapActivity.this, Locale.getDefault());

        GeocodeTask() {}

        void executeSearch(String query) {
            this.query = query;
            super.execute();
        }

        void executeReverse(LatLng latlng) {
            this.reverseLatLng = latlng;
            super.execute();
        }

        @Override
        protected List<Address> doInBackground(LatLng... latLng) {
            // A forward search asks for up to 10 matches, and a reverse lookup asks for 1. An
            // IOException yields null, as does a reverse lookup with no match, while an empty
            // search list is passed through.
            if (!TextUtils.isEmpty(query)) {
                try {
                    List<Address> addresses = geocoder.getFromLocationName(query, 10);
                    if (addresses != null) {
                        return addresses;
                    }
                } catch (IOException ignored) {
                }
            } else if (reverseLatLng != null) {
                try {
                    List<Address> addresses = geocoder.getFromLocation(
                            reverseLatLng.latitude,
                            reverseLatLng.longitude,
                            1);
                    if (addresses != null && !addresses.isEmpty()) {
                        return addresses;
                    }
                } catch (IOException ignored) {
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressBar.setVisibility(View.VISIBLE);
            // Only reverse lookups dim the address panel, marking its text as stale until the
            // result arrives.
            if (reverseLatLng != null) {
                mTvAddressTitle.setAlpha(.3f);
                mTvAddressFull.setAlpha(.5f);
            }
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            super.onPostExecute(addresses);
            showResults(addresses);
        }

        /**
         * Resets the loading state without showing anything, by calling showResults with null.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            showResults(null);
        }

        /**
         * Runs on the main thread. Search results replace the list adapter, and tapping a row
         * pins, centers on and displays that address. A reverse result fills the panel with its
         * first address.
         */
        void showResults(final List<Address> addresses) {
            mProgressBar.setVisibility(View.GONE);
            mTvAddressTitle.setAlpha(1f);
            mTvAddressFull.setAlpha(1f);

            if (addresses != null) {
                if (!TextUtils.isEmpty(query)) {
                    AddressAdapter adapter = new AddressAdapter(MapActivity.this, addresses);
                    mLvSearch.setAdapter(adapter);

                    // The listener closes over this task's list, so the row position indexes the
                    // same list the adapter shows.
                    mLvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            LatLng latLng = new LatLng(
                                    addresses.get(position).getLatitude(),
                                    addresses.get(position).getLongitude());
                            onMapClick(latLng);
                            moveToLatLng(latLng);
                            showAddress(addresses.get(position));
                        }
                    });

                } else if (reverseLatLng != null && !addresses.isEmpty()) {
                    showAddress(addresses.get(0));
                }
            }

        }
    }


}
