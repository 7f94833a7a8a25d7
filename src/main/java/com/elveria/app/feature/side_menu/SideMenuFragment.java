/*
 * Runs an app's slide-in side menu: it shows the signed-in subscriber's or the publisher's name
 * and photo, a list of menu entries built from app feature settings, and moves itself and a host
 * content view in step when the menu opens, closes or is dragged. It starts hidden; the host calls
 * revealMenu, dragMenu, settleMenu, openMenu and closeMenu with touch events, and the host view
 * must be set with setMenuView first. Profile loads, name saves, uploads, logout and unsubscribe
 * go through a presenter. The presenter is attached in onResume, detached in onPause, and answers
 * through the SideMenuView callbacks.
 */
package com.elveria.app.feature.side_menu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.elveria.app.BillionsApplication;
import com.elveria.app.LoginActivity;
import com.elveria.app.ProfileActivity;
import com.elveria.app.feature.splashscreen.SplashScreenActivity;
import com.elveria.app.feature.story_maker.add_media.MediaPickerHelper;
import com.elveria.app.feature.story_maker.selected_image.SelectedImageLauncher;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.view.LoadingDialog;
import com.elveria.app.view.UploadDialogFragment;
import com.elveria.app.view.YesNoDialog;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Subscriber;
import com.elveria.lib.payment.BillingManager;
import com.elveria.lib.util.ApiConfig;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.ImageLoader;
import com.elveria.lib.util.ImageUtils;
import com.elveria.lib.util.SharedPrefs;

import java.io.File;
import java.util.ArrayList;

public class SideMenuFragment extends Fragment
        implements SideMenuAdapter.MenuListener, SideMenuContract.SideMenuView {

    @BindView(R.id.btn_close_menu)
    View mBtnCloseMenu;

    @BindView(R.id.rv_menu)
    RecyclerView mRvMenu;

    @BindView(R.id.iv_profile_photo)
    ImageView mIvProfilePhoto;

    @BindView(R.id.btn_edit_photo)
    View mBtnEditPhoto;

    @BindView(R.id.tv_user_name)
    EditText mTvUserName;

    @BindView(R.id.v_ll_followers)
    View mLLFollower;

    @BindView(R.id.v_ll_photo)
    View mLLPhoto;

    @BindView(R.id.SCRL_view)
    ScrollView mSCRLView;

    @BindView(R.id.tv_followers)
    TextView mTvFollowers;

    @BindView(R.id.iv_menu_bg)
    ImageView mIvMenuBg;

    /**
     * Built in setupViews, which runs from onViewCreated, so these are null until the view exists.
     */
    LinearLayoutManager menuLayoutManager;
    SideMenuAdapter menuAdapter;

    /**
     * Kept so the upload progress, done and error callbacks from the presenter can update the
     * dialog opened for the current upload.
     */
    UploadDialogFragment uploadDialog;
    MediaPickerHelper mediaPicker;
    /**
     * Gets an image from mediaPicker and hands back a file path, which is then uploaded as the
     * cover photo for a publisher or as the profile photo otherwise.
     */
    SelectedImageLauncher imageSelector;
    SideMenuContract.SideMenuPresenter presenter;
    LoadingDialog loadingDialog;
    SharedPreferences preferences;

    Unbinder unbinder;
    /**
     * String resource ids; each one names a menu entry and also serves as that entry's id in the
     * adapter.
     */
    int[] menuItems;
    /**
     * The name field's original key listener, held while the field is locked so a tap on the name
     * can make it editable again.
     */
    KeyListener nameKeyListener;

    /**
     * Null means no one is signed in; onAttach also treats a stored subscriber without created_at
     * as signed out.
     */
    Subscriber subscriber;
    AppInfo appInfo;
    /**
     * The host's content view that the menu scales and slides aside; animateMenu skips it when
     * null, but dragMenu needs it set.
     */
    View menuView;
    MenuStateListener stateListener;
    /**
     * Set as soon as an open or close animation starts, not when it ends.
     */
    boolean menuOpen;
    long debounceDelay = 2000; // Wait 2 seconds after user stops typing
    long lastEditTime = 0;
    Handler handler = new Handler();

    /**
     * Saves the typed name only if the last edit was at least debounceDelay minus 500 ms ago. With
     * the 2000 ms delay, a run posted at the last keystroke fires about 2000 ms later and passes
     * the check, which needs 1500 ms.
     */
    private Runnable saveNameRunnable = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() > lastEditTime + debounceDelay - 500) {
                String name = mTvUserName.getText().toString();
                presenter.updateFullName(name);
            }
        }
    };

    /**
     * Local broadcasts: a login notice rebuilds the whole host activity so every screen picks up
     * the new account, and a profile change replaces the shown name.
     */
    private BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("NOTIFY_LOGIN")) {
                getActivity().recreate();
            } else if (action.equals("profile_changed")) {
                String newName = intent.getStringExtra("NEW_NAME");
                if (mTvUserName != null)
                    mTvUserName.setText(newName);
            }
        }
    };

    public SideMenuFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        // Fields are filled before super.onAttach because buildMenuItems reads appInfo.
        appInfo = SharedPrefs.getInstance().getObject(AppInfo.class);
        subscriber = SharedPrefs.getInstance().getObject(Subscriber.class);
        if (subscriber != null) {
            if (subscriber.created_at == null)
                subscriber = null;
        }
        // Built here from the attach-time state; onProfileLoaded rebuilds it once the profile is
        // known.
        menuItems = buildMenuItems();
        preferences = SharedPrefs.getPreferences();

        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SideMenuPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_side_menu, container, false);
        // The receiver is registered here and unregistered in onDestroyView, so it lives exactly
        // as long as the view.
        unbinder = ButterKnife.bind(this, view);

        // Init handling of profile change notification
        IntentFilter filter = new IntentFilter();
        filter.addAction("NOTIFY_LOGIN");
        filter.addAction("profile_changed");

        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(profileReceiver, filter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with detachView in onPause, so presenter callbacks only reach a resumed fragment.
        presenter.attachView(this);

        BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.sideMenu);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(profileReceiver);
        super.onDestroyView();

        if (handler != null)
            handler.removeCallbacks(saveNameRunnable);

        unbinder.unbind();
    }

    @Override
    public void onPause() {
        presenter.detachView();
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The menu stays hidden until revealMenu or openMenu makes it visible.
        view.setVisibility(View.GONE);
        setupViews();
    }

    /**
     * Builds the menu in a fixed order. Categories come first when that feature is on. A
     * subscriber build whose stored Subscriber is null then gets only link and login. Otherwise
     * optional bundles, chat, live streaming, catalog and event follow, then report for a
     * publisher or subscribe when available, then always link, settings and logout.
     */
    private int[] buildMenuItems() {
        ArrayList<Integer> idList = new ArrayList<>();

        if (appInfo.getFeatures().category)
            idList.add(R.string.categories);

        // Reads the stored Subscriber afresh instead of the subscriber field.
        if (!FeatureFlags.isPublisher && SharedPrefs.getInstance().getObject(Subscriber.class) == null) {
            idList.add(R.string.link);
            idList.add(R.string.login);
        } else {
            if (appInfo.getFeatures().bundle)
                idList.add(R.string.bundles);

            // Chat appears when at least one of private or public chat is enabled.
            if (!appInfo.disable_private_chat || !appInfo.disable_public_chat)
                idList.add(R.string.chat);

            if (!appInfo.disable_live_stream) {
                idList.add(R.string.live_streaming);
            }

            if (appInfo.getFeatures().catalog)
                idList.add(R.string.catalog);

            if (appInfo.getFeatures().event)
                idList.add(R.string.event);

            if (FeatureFlags.isPublisher)
                idList.add(R.string.report);
            else {
                if (AppInfo.isSubscribeAvailable())
                    idList.add(R.string.subscribe);
            }

            idList.add(R.string.link);
            idList.add(R.string.settings);
            idList.add(R.string.logout);
        }

        // Copied into a primitive array because the adapter takes int[].
        int[] ids = new int[idList.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = idList.get(i);
        }

        return ids;
    }

    private void setupViews() {
        menuLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        menuAdapter = new SideMenuAdapter(menuItems, this);

        mRvMenu.setLayoutManager(menuLayoutManager);
        mRvMenu.setAdapter(menuAdapter);

        // The key listener is stashed and removed so the name shows as plain text until tapped;
        // actionClick puts it back to allow editing.
        nameKeyListener = mTvUserName.getKeyListener();
        mTvUserName.setKeyListener(null);

        mTvUserName.setHorizontallyScrolling(false);
        mTvUserName.setMaxLines(2);

        // Posted so the followers block has been measured; a publisher's name then gets right
        // padding equal to that width so it does not run under the counter.
        mLLFollower.post(new Runnable() {
            @Override
            public void run() {
                if (FeatureFlags.isPublisher)
                    mTvUserName.setPadding(0, 0, mLLFollower.getMeasuredWidth(), 0);
            }
        });

        mSCRLView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Called directly so the cover, background and publisher name show from cached app info
        // without waiting for the presenter.
        onAppInfoLoaded();

        // Shows the cached profile at once, then asks the presenter for a fresh one, which arrives
        // through onProfileLoaded.
        if (!FeatureFlags.isPublisher) {
            onProfileLoaded();
            presenter.fetchProfile();
        }

        // First step of the photo flow: the picked image's Uri goes on to imageSelector, which is
        // assigned just below and is set long before any pick result arrives.
        mediaPicker = new MediaPickerHelper(new MediaPickerHelper.ResultCallback() {
            @Override
            public void onImageSelected(Uri uri) {
                imageSelector.launch(SideMenuFragment.this, uri);
            }
        });

        imageSelector = new SelectedImageLauncher(new SelectedImageLauncher.ResultCallback() {
            @Override
            public void onImageSelected(String filePath) {
                // An empty path means nothing came back, so the user gets a toast instead of an
                // upload.
                if (!TextUtils.isEmpty(filePath)) {
                    if (FeatureFlags.isPublisher)
                        uploadCoverImage(filePath);
                    else
                        uploadProfileImage(filePath);
                } else {
                    CommonUtils.showToast(getActivity(), "No picture selected");
                }
            }
        });

        mTvUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change cancels any pending save, so only the last edit in a burst can
                // schedule one.
                handler.removeCallbacks(saveNameRunnable);
            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty field schedules no save, so clearing the name never sends an empty
                // name.
                if (s.length() > 0) {
                    lastEditTime = System.currentTimeMillis();
                    handler.postDelayed(saveNameRunnable, debounceDelay);
                }
            }
        });
    }

    /**
     * Request code 10000 goes to the media picker and 1256 to the login screen; onActivityResult
     * refreshes the profile when login returns OK.
     */
    @Optional
    @OnClick({R.id.btn_edit_photo, R.id.iv_profile_photo, R.id.tv_user_name, R.id.btn_close_menu})
    public void actionClick(View v) {
        // Stays null except when editing the name starts, and is sent with the analytics event for
        // every handled click.
        String eventType = null;

        if (v == mBtnEditPhoto) {
            if (FeatureFlags.isPublisher)
                mediaPicker.startFromFragment(SideMenuFragment.this, 10000);
            else {
                // A signed-out subscriber is sent to login instead of the picker.
                if (subscriber != null)
                    mediaPicker.startFromFragment(SideMenuFragment.this, 10000);
                else // open login screen
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1256);
            }

        } else if (v == mIvProfilePhoto) {
            // A publisher tapping the photo does nothing here.
            if (!FeatureFlags.isPublisher)
                if (subscriber != null) {
                    Intent intent = new Intent(getContext(), ProfileActivity.class);
                    getContext().startActivity(intent);
                } else // open login screen
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1256);
        } else if (v == mTvUserName) {
            // Editing only starts while the field is locked; a tap during editing keeps the
            // current session.
            if (mTvUserName.getKeyListener() == null) {
                mTvUserName.setKeyListener(nameKeyListener);
                mTvUserName.requestFocus();

                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                eventType = "Edit";
                // The editor action ends editing. An empty name is put back to the publisher's app
                // name or the subscriber's full_name, and any other text is saved at once rather
                // than waiting for the debounce. The field is then locked again and the keyboard
                // hidden.
                mTvUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        mTvUserName.clearFocus();
                        mTvUserName.setKeyListener(null);

                        if (mTvUserName.getText().toString().length() == 0) {
                            mTvUserName.setText(FeatureFlags.isPublisher
                                    ? appInfo.getFullName()
                                    : subscriber.full_name == null ? "" : subscriber.full_name);
                        } else {
                            String name = mTvUserName.getText().toString();
                            presenter.updateFullName(name);
                        }

                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mTvUserName.getWindowToken(), 0);

                        return true;
                    }
                });
            }
        } else if (v.getId() == R.id.btn_close_menu) {
            closeMenu();
        }

        // Every click is logged, closing the menu included.
        BillionsApplication.getInstance().sendEvent(AnalyticsEvents.sideMenu, AnalyticsEvents.getViewLabel(v), eventType, null);
    }

    @Override
    public void onDebugLogout() {
        presenter.unsubscribe();
    }

    @Override
    public void onLogout() {
        presenter.logout();
    }

    @Override
    public void onLogin() {
        startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1256);
    }

    @Override
    public void onSubscribe() {
        // An empty SKU means subscriptions are off and shows a dialog. An SKU already bought shows
        // a toast. Otherwise a loading dialog covers the purchase.
        final String sku = AppInfo.getSubscriptionSKU();

        if (!TextUtils.isEmpty(sku)) {
            if (BillingManager.isPurchased(sku)) {
                CommonUtils.showToast(getActivity(), "Subscription is already done.");
            } else {
                setState(true, false);

                BillingManager.purchase(sku, new BillingManager.PurchaseCallback() {
                    @Override
                    public void onPurchaseFinished(boolean result) {

                        // A successful purchase is consumed right away and the stories collection
                        // is told to refresh; the loading dialog is closed in every case.
                        if (result) {
                            BillingManager.consume(sku);
                            sendStoriesCollectionBroadcast();
                        }

                        setState(false, false);
                        CommonUtils.showToast(getActivity(), result ? "Item purchased" : "Purchasing failed");
                    }
                });
            }
        } else {
            YesNoDialog.showWithoutIcon(getActivity(),
                    "Cannot Subscribe",
                    "Subscription is not available for now. Please check again later.",
                    null);
        }
    }

    @Override
    public void onCategories() {
        // The host opens categories on this broadcast; closing waits 250 ms so that screen can
        // start first.
        Intent intentToSend = new Intent("search_open_categories");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intentToSend);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeMenu();
            }
        }, 250);
    }

    @Override
    public void onBundles() {
        // Same pattern as onCategories, but for bundles.
        Intent intentToSend = new Intent("search_open_bundle");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intentToSend);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeMenu();
            }
        }, 250);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1256 is the login screen and 8937 is refreshed via the stories broadcast. For a
        // publisher, 1028 reloads the stored app info and redraws the menu background from its
        // loading image.
        if (requestCode == 1256 && resultCode == Activity.RESULT_OK) {
            presenter.fetchProfile();
        } else if (requestCode == 8937 && resultCode == Activity.RESULT_OK) {
            sendStoriesCollectionBroadcast();
        } else if (requestCode == 1028 && FeatureFlags.isPublisher) {
            final AppInfo info = SharedPrefs.getInstance().getObject(AppInfo.class);
            if (info.loading != null && info.loading_time > 0)
                ErrorHandler.loadLoadingImage(getActivity(), info.loading, "" + info.loading_time,
                        new ImageUtils.OnImageSavedListener() {
                            @Override
                            public void onSaved(String filePath) {
                                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                                mIvMenuBg.setImageBitmap(bitmap);
                            }
                        });
        }

        super.onActivityResult(requestCode, resultCode, data);

        // Every result is then passed to both image helpers.
        if (mediaPicker != null)
            mediaPicker.handleResult(requestCode, resultCode, data);

        if (imageSelector != null)
            imageSelector.handleResult(requestCode, resultCode, data);
    }

    private void uploadCoverImage(String filePath) {
        File file = new File(filePath);
        // A missing file is skipped quietly, with no dialog or upload.
        if (file.exists()) {
            uploadDialog = new UploadDialogFragment();
            uploadDialog.show(getFragmentManager(), null);

            presenter.uploadCoverPhoto(file);
        }
    }

    private void uploadProfileImage(String filePath) {
        File file = new File(filePath);

        if (file.exists()) {
            uploadDialog = new UploadDialogFragment();
            uploadDialog.show(getFragmentManager(), null);

            presenter.uploadProfilePhoto(file);
        }
    }

    private void sendStoriesCollectionBroadcast() {
        Intent intentToSend = new Intent("ACTION_STORIES_COLLECTION");
        intentToSend.putExtra("action", 2);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentToSend);
    }

    @Override
    public void setState(boolean loading, boolean needImage) {
        if (loading) {
            loadingDialog = LoadingDialog.open(getActivity(), needImage);
        } else {
            if (loadingDialog != null)
                loadingDialog.dismiss();
        }
    }

    @Override
    public void showUnsubscribeError(String[] errors, Throwable t) {
        ErrorHandler.showError(getActivity(), errors, t);
    }

    @Override
    public void onUnsubscribed() {
        // Unsubscribing restarts the app at the splash screen with the task cleared and finishes
        // this activity.
        Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        getActivity().finish();
    }

    @Override
    public void onProfilePhotoUploaded() {
        if (uploadDialog != null) uploadDialog.showDone(getString(R.string.upload_cover_success));
    }

    @Override
    public void onCoverUploaded() {
        if (uploadDialog != null) uploadDialog.showDone(getString(R.string.upload_picture_success));
    }

    @Override
    public void showUploadError(String[] errors, Throwable t) {
        // When ErrorHandler reports errors, the upload dialog is closed and the general error
        // display is used; otherwise the dialog itself shows the derived message.
        if (ErrorHandler.hasError(errors)) {
            if (uploadDialog != null) uploadDialog.dismiss();
            showUnsubscribeError(errors, t);
        } else {
            if (uploadDialog != null)
                uploadDialog.showError(ErrorHandler.getErrorMessage(getActivity(), errors, t));
        }
    }

    @Override
    public void setUploadProgress(int progress) {
        if (uploadDialog != null) uploadDialog.setProgress(progress);
    }

    @Override
    public void onAppInfoLoaded() {
        // Skipped when the fragment is not attached, since getActivity and the views would be
        // unusable.
        if (isAdded()) {
            appInfo = AppInfo.getInstance();

            String url = ApiConfig.baseUrl + "/" + appInfo.cover;
            // The background is set only when the app info has both a loading image and a positive
            // loading_time; the saved file is decoded and drawn behind the menu.
            if (appInfo.loading != null && appInfo.loading_time > 0)
                ErrorHandler.loadLoadingImage(getActivity(), appInfo.loading, "" + appInfo.loading_time,
                        new ImageUtils.OnImageSavedListener() {
                            @Override
                            public void onSaved(String filePath) {
                                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                                mIvMenuBg.setImageBitmap(bitmap);
                            }
                        });

            // A publisher sees the app's cover as the photo, the app name and the followers count;
            // a subscriber build hides followers and shows the photo block.
            if (FeatureFlags.isPublisher) {
                mTvUserName.setVisibility(View.VISIBLE);
                mBtnEditPhoto.setVisibility(View.VISIBLE);
                ImageLoader.loadWithPlaceholder(getActivity(), url, mIvProfilePhoto, R.mipmap.ic_launcher);
                mTvUserName.setText(appInfo.getFullName());
                mTvFollowers.setText("" + appInfo.followers);
            } else {
                mLLFollower.setVisibility(View.GONE);
                mLLPhoto.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onProfileLoaded() {
        // Reloads the subscriber and rebuilds the menu, so signing in or out swaps the entries as
        // well as the header.
        subscriber = SharedPrefs.getInstance().getObject(Subscriber.class);
        menuItems = buildMenuItems();

        // Signed out: the default picture, and the name hidden with INVISIBLE so its space in the
        // layout is kept.
        if (subscriber == null) {
            mTvUserName.setText("");
            mIvProfilePhoto.setImageResource(R.drawable.img_default_user);
            mTvUserName.setVisibility(View.INVISIBLE);
        } else {
            String name = subscriber.full_name == null ? "" : subscriber.full_name;
            mTvUserName.setText(name);

            String url = CommonUtils.resolveUrl(subscriber.profile_image);
            ImageLoader.loadWithPlaceholder(getContext(), url, mIvProfilePhoto, R.drawable.img_default_user);
            mTvUserName.setVisibility(View.VISIBLE);
        }

        menuAdapter.setMenuIds(menuItems);
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    public void setMenuView(View menuView) {
        this.menuView = menuView;
    }

    public void setMenuStateListener(MenuStateListener listener) {
        stateListener = listener;
    }

    /**
     * Prepares a drag: shows the menu 200 px off to the left and scrolls back to the top, without
     * animating.
     */
    public void revealMenu() {
        getView().setTranslationX(-200);
        getView().setVisibility(View.VISIBLE);
        mSCRLView.scrollTo(0, 0);
    }

    public void openMenu() {
        animateMenu(true);
    }

    public void closeMenu() {
        animateMenu(false);
    }

    /**
     * Opening scales the host view to 0.9 and slides it right by the screen width minus 75 dp, so
     * a 1080 px screen at density 3 leaves a 225 px strip. At the same time the menu slides from
     * -200 px to 0 over 300 ms. Closing reverses both moves.
     */
    private void animateMenu(boolean open) {
        if (open) {
            mSCRLView.scrollTo(0, 0);
            int translateX = (int) (CommonUtils.getScreenSize(getContext())[0] - CommonUtils.dpToPx(75, getContext()));

            if (menuView != null) {
                AnimatorSet set = new AnimatorSet();
                set.playTogether(ObjectAnimator.ofFloat(menuView, View.SCALE_X, 0.9f),
                        ObjectAnimator.ofFloat(menuView, View.SCALE_Y, 0.9f),
                        ObjectAnimator.ofFloat(menuView, View.TRANSLATION_X, translateX)
                );
                set.setInterpolator(new DecelerateInterpolator(1.2f));
                set.setDuration(300);
                set.start();
            }

            if (getView() != null) {
                // A menu already at 0 is pushed back to -200 first, so the slide-in is always
                // visible.
                if (getView().getTranslationX() == 0)
                    getView().setTranslationX(-200);

                ObjectAnimator animator = ObjectAnimator.ofFloat(getView(), View.TRANSLATION_X, 0);
                animator.setDuration(300);
                animator.setInterpolator(new DecelerateInterpolator(1.2f));
                animator.start();

                getView().setVisibility(View.VISIBLE);
            }

            menuOpen = true;

            // On open the listener hears at once; on close it hears only when the host view's
            // animation ends.
            if (stateListener != null)
                stateListener.onMenuStateChanged(true);
        } else {
            if (menuView != null) {
                AnimatorSet set = new AnimatorSet();
                set.playTogether(ObjectAnimator.ofFloat(menuView, View.SCALE_X, 1.0f),
                        ObjectAnimator.ofFloat(menuView, View.SCALE_Y, 1.0f),
                        ObjectAnimator.ofFloat(menuView, View.TRANSLATION_X, 0)
                );
                set.setInterpolator(new DecelerateInterpolator(1.2f));
                set.setDuration(300);
                set.start();

                // The menu is hidden and the listener told only at the end of the host animation,
                // so with no host view set neither happens.
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (getView() != null)
                            getView().setVisibility(View.GONE);

                        if (stateListener != null)
                            stateListener.onMenuStateChanged(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                // Clears the padding that dragMenu adds to the host view.
                menuView.setPadding(0, 0, 0, 0);
            }

            if (getView() != null) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(getView(), View.TRANSLATION_X, -200);
                animator.setDuration(300);
                animator.setInterpolator(new DecelerateInterpolator(1.2f));
                animator.start();
            }

            menuOpen = false;
        }
    }

    /**
     * Follows the finger with the host view's left edge at the raw x. Scale, padding and the
     * menu's offset grow with x over the open position. Example: open position 855 px, padding 30
     * px, x 427.5 gives scale 0.95, padding 15 px and a menu offset of -100 px.
     */
    public void dragMenu(MotionEvent event) {
        int translateX = (int) (CommonUtils.getScreenSize(getContext())[0] - CommonUtils.dpToPx(75, getContext()));
        int padding = (int) CommonUtils.dpToPx(10, getContext());

        // Tracking stops once the host view has reached the open position and the finger is at or
        // past it.
        if (menuView.getTranslationX() < translateX || event.getRawX() < translateX) {
            menuView.setTranslationX(0 + event.getRawX());

            if (menuView.getScaleX() >= 0.8f || event.getRawX() < translateX) {
                menuView.setScaleX(1 - (event.getRawX() / translateX) * 0.1f);
                menuView.setScaleY(1 - (event.getRawX() / translateX) * 0.1f);
            }

            if (menuView.getPaddingTop() <= padding || event.getRawX() < translateX) {
                int p = (int) (padding * (event.getRawX() / translateX));
                menuView.setPadding(p, p, p, p);
            }

            if (getView().getTranslationX() <= 0 || event.getRawX() < translateX)
                getView().setTranslationX(event.getRawX() / translateX * 200 - 200);
        }
    }

    /**
     * The threshold is a third of the screen width for a left move and two thirds otherwise, so on
     * 1080 px that is 360 or 720 px. A left move opens when x passes 360 or flue is true; any
     * other move opens only when x passes 720 and flue is false.
     */
    public void settleMenu(boolean left, MotionEvent event, boolean flue) {
        int screenWidth = CommonUtils.getScreenSize(getContext())[0];
        int trans = left ? (screenWidth / 3) : screenWidth - (screenWidth / 3);
        boolean openFlag = event.getRawX() > trans;
        if (left) {
            if (!openFlag && !flue)
                closeMenu();
            else
                openMenu();
        } else {
            if (openFlag && !flue)
                openMenu();
            else
                closeMenu();
        }
    }

    /**
     * A drag may start only while the menu is closed and the touch is within 25 px of the left
     * edge, at least 100 dp from the top and bottom; on a 1920 px screen at density 3 that means y
     * from 300 to 1620.
     */
    public boolean canStartDrag(float x, float y) {
        int screenHeight = CommonUtils.getScreenSize(getContext())[1];
        int margin = (int) CommonUtils.dpToPx(100, getContext());
        return x <= 25 &&
                y >= margin &&
                y <= screenHeight - margin &&
                !menuOpen;
    }

    /**
     * Told true when opening starts and false when the close animation ends.
     */
    public interface MenuStateListener {
        void onMenuStateChanged(boolean opened);
    }
}
