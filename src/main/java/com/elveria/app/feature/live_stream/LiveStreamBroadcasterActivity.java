/*
 * Runs the broadcaster screen: it binds to CameraStreamService, shows the camera preview in a
 * GLSurfaceView, and moves a stream through its create, test, live and finished stages. Most steps
 * go through resolveStartState, which picks the next action from shared fields: orientationChosen,
 * connected, isLive, wasPaused, bypassMode and streamState. It runs after the service connects,
 * after permissions are granted, after presenter callbacks and after taps. Connecting runs in an
 * AsyncTask whose result feeds back into resolveStartState. showAttention and animateLayouts swap
 * a message overlay with the main controls. Going live starts a one-second timer. onRefreshed
 * reads back the last frame as a blurred backdrop and then calls finishLive.
 */
package com.elveria.app.feature.live_stream;

import android.Manifest.permission;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.elveria.app.BillionsApplication;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.IntentExtras;
import com.elveria.app.view.CircularProgressBar;
import com.elveria.app.view.LiveStreamingChatView;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.ImageUtils;
import com.elveria.lib.util.PermissionUtils;
import com.elveria.lib.util.ViewCapture;

import io.rtmp.camera.stream.CameraBroadcaster;
import io.rtmp.camera.stream.CameraStreamService;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * Captures video from the camera of the device and sends it out
 * to an RTMP endpoint.
 */
public class LiveStreamBroadcasterActivity extends AppCompatActivity implements LiveStreamContract.LiveStreamView {

    String appId;
    /**
     * Used to start the service in onCreate and to bind and unbind it in onStart and onStop.
     * bindService uses flag 0, which does not create the service, so startService must run first.
     */
    private Intent serviceIntent;

    /**
     * Camera and audio runtime permissions, filled by the instance initializer below. They are
     * checked when the service connects and again after a permission result.
     */
    String[] permissions;
    /**
     * Taken from the service binder on the first connect and cleared only by
     * onServiceDisconnected. Every use in this class is null-checked.
     */
    private CameraBroadcaster broadcaster;

    /**
     * Surface the broadcaster draws its preview into. captureFrame also reads pixels back from it.
     */
    private GLSurfaceView cameraView;

    /**
     * Set while an AnimatorSet from animateLayouts is running. A set requested during that time is
     * built but never started.
     */
    boolean animating;
    @BindView(R.id.main_layout) ViewGroup mainLayout;
    @BindView(R.id.layout_attention) ViewGroup layoutAttention;
    @BindView(R.id.layout_orientation) ViewGroup layoutOrientation;
    @BindView(R.id.layout_command) LinearLayout layoutCommand;
    @BindView(R.id.start_button) TextView btnStartLive;
    @BindView(R.id.tv_attention) TextView tvAttention;
    @BindView(R.id.tv_attention_2) TextView tvAttentionSecondary;
    @BindView(R.id.tv_attention_command) TextView tvAttentionCommand;
    @BindView(R.id.live_indicator) View liveIndicator;
    @BindView(R.id.timer_text) TextView timerText;
    @BindView(R.id.btn_flash) ImageView toggleFlashMode;
    @BindView(R.id.btn_camera_change) View mBtnCameraChange;
    @BindView(R.id.btn_back) View mBtnBack;
    @BindView(R.id.progress_bar) CircularProgressBar mProgressBar;
    @BindView(R.id.rticlayout) LiveStreamingChatView viewLiveStreamChat;
    @BindView(R.id.view_overlay) ImageView mViewOverlay;

    private LiveStreamPresenter presenter;
    /**
     * The single pending connect task. It is cancelled before a new one starts, on pause and on
     * stop.
     */
    private AsyncTask loadTask;

    // State
    private String streamUrl;
    /**
     * Replaced by onStatusChanged after a live event is created. It is sent to the presenter and
     * returned to the caller on back.
     */
    private String streamId;
    /**
     * Compared without case against "live", "testing" and "complete". goLive sets "live",
     * onScheduled sets "testing" and finishLive sets "complete".
     */
    private String streamState;
    /**
     * Set to true as soon as connectStream starts a task, so a second call cannot start another
     * one. The task result then overwrites it, and pauseStream and stopStream clear it.
     */
    private boolean connected;
    private boolean bypassMode;
    /**
     * Counts timer ticks while live. It is reset to 0 only in finishLive.
     */
    private long elapsedSeconds = 0;
    private boolean orientationChosen;
    /**
     * Static, so the chosen orientation survives recreation of the activity. null means no choice
     * has been made yet, and finishLive sets it back to null.
     */
    private static Boolean isLandscape;
    private boolean isLive;

    HashMap<Integer, Integer> permissionResults = new HashMap<>();
    {
        // Runs in an instance initializer, so the array is ready before any lifecycle callback
        // reads it.
        permissions = new String[]{
                permission.CAMERA,
                permission.RECORD_AUDIO,
        };
    }

    /**
     * Created with the activity on the main thread and carries the live timer. stopStream removes
     * all of its callbacks.
     */
    Handler handler = new Handler();
    /**
     * Real display height minus the height CommonUtils reports. It is used as a left margin when
     * the display is rotated to 270 degrees.
     */
    private int notchOffset = 0;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast only holds because the service is in the same process and returns its
            // LocalBinder.
            CameraStreamService.LocalBinder streamBinder = (CameraStreamService.LocalBinder) binder;
            // Unbinding in onStop does not call onServiceDisconnected, so a rebind after onStart
            // keeps the existing broadcaster. The preview is attached only once.
            if (broadcaster == null) {
                broadcaster = streamBinder.getBroadcaster();
                broadcaster.attachPreview(LiveStreamBroadcasterActivity.this, cameraView);
                broadcaster.setEnabled(true);
            }
            // Camera index 1 is selected on every connect, including rebinds.
            broadcaster.selectCamera(1);

            // With permissions granted, setup runs at once. Otherwise the overlay's tap requests
            // them with code 444.
            if (PermissionUtils.hasPermissions(LiveStreamBroadcasterActivity.this, permissions)) {
                beginBroadcastSetup();
            } else {
                showAttention(R.string.live_streaming_permission_message, "Tap here to grant");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            broadcaster = null;
        }
    };

    /**
     * contestStatus becomes streamState. A value of "live" makes the screen resume an existing
     * broadcast instead of testing.
     */
    public static Intent createIntent(Context context,
                                      String streamId,
                                      String rtmplUrl,
                                      String contestStatus) {
        Intent intent = new Intent(context, LiveStreamBroadcasterActivity.class);
        intent.putExtra(IntentExtras.streamingId, streamId);
        intent.putExtra(IntentExtras.rtmplUrl, rtmplUrl);
        intent.putExtra(IntentExtras.transition, contestStatus);
        return intent;
    }

    /**
     * Carries no id or URL, so connectStream does nothing until onStatusChanged supplies a URL.
     * The flag makes resolveStartState ask the presenter to create the event.
     */
    public static Intent createCreateLiveIntent(Context context) {
        Intent intent = new Intent(context, LiveStreamBroadcasterActivity.class);
        intent.putExtra("REQUEST_CREATE_LIVE", true);
        intent.putExtra(IntentExtras.transition, "empty");
        return intent;
    }

    /**
     * Sets a fixed id and URL with the bypass flag. bypassMode skips the test stage in
     * resolveStartState, and onLiveChanged and onRefreshed call goLive and captureFrame after a
     * 3-second delay.
     */
    public static Intent createBypassIntent(Context context) {
        Intent intent = new Intent(context, LiveStreamBroadcasterActivity.class);
        intent.putExtra(IntentExtras.streamingId, "-1");
        intent.putExtra(IntentExtras.rtmplUrl, "rtmp://a.rtmp.youtube.com/live2/YOUR_STREAM_KEY");
        intent.putExtra(IntentExtras.transition, "empty");
        intent.putExtra("bypass", true);
        return intent;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        appId = AppInfo.getId();

        streamUrl = getIntent().getStringExtra(IntentExtras.rtmplUrl);
        streamId = getIntent().getStringExtra(IntentExtras.streamingId);
        streamState = getIntent().getStringExtra(IntentExtras.transition);
        // A missing state string gives false, because the literal is the receiver of
        // equalsIgnoreCase.
        isLive = "live".equalsIgnoreCase(streamState);
        bypassMode = getIntent().getBooleanExtra("bypass", false);

        serviceIntent = new Intent(this, CameraStreamService.class);
        startService(serviceIntent);
        presenter = new LiveStreamPresenter(this);

        setContentView(R.layout.activity_live_stream_broadcaster);
        ButterKnife.bind(this);
        // Looked up by hand rather than bound. GLSurfaceView requires the client version to be set
        // before a renderer is set, and the broadcaster attaches its preview only later, in
        // onServiceConnected.
        cameraView = findViewById(R.id.cameraGLSurfaceView);
        if (cameraView != null) {
            cameraView.setEGLContextClientVersion(2);
        }

        // Both layouts are pinned to the reported height. For example, a real height of 2280 with
        // a reported height of 2160 gives a notchOffset of 120 px.
        int screenHeight = CommonUtils.getScreenSize(this)[1];
        mainLayout.getLayoutParams().height = screenHeight;
        layoutAttention.getLayoutParams().height = screenHeight;
        Point p = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(p);
        notchOffset = p.y - screenHeight;

        // Initial state: progress hidden, flash hidden, controls hidden until setup, and the
        // camera switch disabled until onCameraReady.
        setState(false, false);
        toggleFlashMode.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);
        mBtnCameraChange.setEnabled(false);

        // Fires on every sensor change, not only on configuration changes, so the broadcaster's
        // orientation follows the device while the screen is locked to one orientation.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (broadcaster != null) {
                    broadcaster.updateOrientation();
                }

                ViewGroup.MarginLayoutParams mainParams = (ViewGroup.MarginLayoutParams) mainLayout.getLayoutParams();
                ViewGroup.MarginLayoutParams attentionParam = (ViewGroup.MarginLayoutParams) layoutAttention.getLayoutParams();

                // Margins are reset on every callback, so the offset disappears once the rotation
                // leaves 270 degrees.
                mainParams.setMargins(0, 0, 0, 0);
                attentionParam.setMargins(0, 0, 0, 0);
                // When rotated to 270 degrees the system bar sits on the left, so shift the content past it
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N && ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
                    mainParams.setMargins(notchOffset, 0, 0, 0);
                    attentionParam.setMargins(notchOffset, 0, 0, 0);
                }

                mainLayout.requestLayout();
                layoutAttention.requestLayout();

            }
        };

        // Without a sensor, onConfigurationChanged takes over calling updateOrientation, because
        // it checks canDetectOrientation.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    OrientationEventListener orientationListener;

    // Show the camera preview and work out the next step of the broadcast
    private void beginBroadcastSetup() {
        // Both visibility and the button text are set before resolveStartState runs, because the
        // branches there may hide the controls again.
        layoutAttention.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.INVISIBLE);
        liveIndicator.setVisibility(View.GONE);
        updateStartButton(false, isLive ? "Resuming, please wait" : "Preparing, please wait");

        // A surviving static isLandscape counts as a choice already made. If it is landscape, the
        // sensor-landscape lock is applied again.
        orientationChosen = isLandscape != null;
        if (isLandscape != null && isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        resolveStartState();

        if (broadcaster != null) {
            // Re-enables the switch button that switchCamera disabled, and shows the flash button
            // only for a camera that has a flash.
            broadcaster.setCameraCallback(new CameraStreamService.CameraCallback() {
                @Override public void onCameraReady(boolean hasFlash) {
                    mBtnCameraChange.setEnabled(true);
                    setFlashVisible(hasFlash);
                }
            });
        }
    }

    /**
     * False while the overlay shows a message with a null command, such as "creating" or
     * "reconnecting", so back cannot close the screen. The hide animation sets it back to true.
     */
    boolean attentionDismissable = true;

    /**
     * Branches are tested in order and return true only when the user can start the broadcast.
     * Trace for createIntent with "testing": orientation chosen, not paused, not live, not
     * connected, so connectStream runs. The task succeeds, connected becomes true and this method
     * runs again. It skips the bypass branch, matches "testing", shows "Start Live" and returns
     * true.
     */
    private boolean resolveStartState() {
        boolean result;
        if (!orientationChosen) {
            mainLayout.setVisibility(View.GONE);
            showAttention(R.string.first_things_first, "Tap here to proceed", R.string.select_the_orientation);
            result = false;
        } else if (getIntent().getBooleanExtra("REQUEST_CREATE_LIVE", false)) {
            showAttention(R.string.creating_live_streaming, null);
            presenter.createLiveEvent();
            // The extra is removed, so later passes do not create the event again.
            getIntent().removeExtra("REQUEST_CREATE_LIVE");
            result = false;
        } else if (wasPaused && isLive) {
            result = false;
            scheduleReconnect();
        } else if (isLive && !connected) {
            mainLayout.setVisibility(View.GONE);
            showAttention(R.string.reconnecting, null);
            connectStream();
            result = false;
        } else if (!connected) {
            animateLayouts(false);
            connectStream();
            setState(false, false);
            result = false;
        } else if (bypassMode && !isLive) {
            animateLayouts(false);
            updateStartButton(true, "Start Live");
            result = true;
        } else if (isLive || "testing".equalsIgnoreCase(streamState)) {
            animateLayouts(false);
            updateStartButton(true, "Start Live");
            if (isLive) goLive();
            result = true;
        } else {
            animateLayouts(false);
            updateStartButton(false, "Preparing, please wait");
            presenter.startTestStream(streamId);
            result = false;
        }
        return result;
    }

    /**
     * A button that cannot be clicked fades to 30% alpha. A clickable one returns to full alpha
     * over 300 ms.
     */
    private void updateStartButton(boolean clickable, String text) {
        btnStartLive.setText(text);
        btnStartLive.setClickable(clickable);
        ObjectAnimator.ofFloat(btnStartLive, View.ALPHA, clickable ? 1.0f : 0.30f).setDuration(300).start();
    }

    @Override protected void onStart() {
        super.onStart();
        // Bind this activity to the streaming service
        bindService(serviceIntent, serviceConnection, 0);
    }

    @Override protected void onPause() {
        super.onPause();
        // pauseStream marks wasPaused. On return, rebinding leads through beginBroadcastSetup to
        // resolveStartState, which reconnects a live stream.
        pauseStream();
    }

    @Override protected void onStop() {
        super.onStop();
        // Disconnect from the streaming service
        unbindService(serviceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a live stream keeps wasPaused across resume, because only the live branch in
        // resolveStartState uses it.
        if (!isLive) {
            wasPaused = false;
        }
        BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.liveStreamBroadcaster);
    }

    @Override protected void onDestroy() {
        // Stop streaming if the activity is getting destroyed
        stopStream();
        if (orientationListener != null) {
            orientationListener.disable();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The sizes pinned in onCreate are recomputed for the new orientation.
        int screenWidth = CommonUtils.getScreenSize(getContext())[0];
        int screenHeight = CommonUtils.getScreenSize(getContext())[1];

        mainLayout.getLayoutParams().width = screenWidth;
        mainLayout.getLayoutParams().height = screenHeight;
        layoutAttention.getLayoutParams().width = screenWidth;
        layoutAttention.getLayoutParams().height = screenHeight;

        // Without a sensor listener, orientation updates come only from here.
        if (broadcaster != null && !orientationListener.canDetectOrientation()) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                broadcaster.updateOrientation();
            }
        }

        // The command row is laid out side by side in landscape and stacked in portrait.
        layoutCommand.setOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Both request codes take the same path. 444 is the code showAttention uses when
            // requesting permissions.
            case 444:
            case 8954: {
                if (PermissionUtils.hasPermissions(this, this.permissions)) {
                    // The camera is selected here too, because onServiceConnected may already have
                    // run while permissions were missing.
                    if (broadcaster != null) broadcaster.selectCamera(1);
                    beginBroadcastSetup();
                } else {
                    showAttention(R.string.live_streaming_permission_message, "Tap here to grant");
                }
                break;
            }
        }
    }

    @Override public void onBackPressed() {
        hideKeyboard();
        Intent intent = new Intent();
        // The caller always receives the streamId, whichever way back ends.
        intent.putExtra(IntentExtras.streamingId, streamId);
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }

        if ("complete".equalsIgnoreCase(streamState)) {
            finish();
        } else {
            // An activated mainLayout marks the start or finish confirmation overlay. Back
            // dismisses it, unless a live broadcaster has stopped streaming, which shows the retry
            // message instead.
            if (layoutAttention.isShown() && mainLayout.isActivated()) {
                if (isLive && (broadcaster == null || !broadcaster.isStreaming())) {
                    stopStream();
                    mainLayout.setVisibility(View.GONE);
                    showAttention(R.string.error_connection, "Tap here to retry");
                } else {
                    animateLayouts(false);
                }
            } else if (isLive && attentionDismissable) {
                showAttention(R.string.finish_live_streaming, "Tap here to Quit LIVE", R.string.follower_will_miss_you);
            } else if (attentionDismissable) {
                finish();
            }
        }
    }

    public void setFlashVisible(boolean enabled) {
        // The activated (flash on) state is cleared whenever the button is shown or hidden for a
        // new camera.
        toggleFlashMode.setActivated(false);
        toggleFlashMode.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    void hideKeyboard() {
        this.getWindow().getDecorView().clearFocus();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (this.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    boolean wasPaused = false;

    /**
     * Does nothing when there is no URL yet or a connect is already under way.
     */
    @SuppressLint("StaticFieldLeak") private void connectStream() {
        if (streamUrl != null && !connected) {
            connected = true;
            if (loadTask != null) {
                // Only one connect task may exist, so the old one is cancelled first. Its cancel
                // hook reports failure.
                loadTask.cancel(true);
            }

            loadTask = new AsyncTask<String, Object, Boolean>() {
                @Override protected void onPreExecute() {
                    setState(true, true);
                    updateStartButton(false, isLive ? "Resuming, please wait" : "Preparing, please wait");
                }

                // Runs off the main thread, so startStreaming does not hold up the UI.
                @Override protected Boolean doInBackground(String... params) {
                    return connect(params);
                }

                @Override protected void onPostExecute(Boolean aBoolean) {
                    handleResult(aBoolean);
                }

                protected Boolean connect(String... params) {
                    // Fails immediately if the service has not supplied a broadcaster.
                    return broadcaster != null && broadcaster.startStreaming(streamUrl);
                }

                // Both cancel hooks end in handleResult(false), so a cancelled connect counts as a
                // failure.
                @Override protected void onCancelled() {
                    handleResult(false);
                }

                @Override protected void onCancelled(Boolean aBoolean) {
                    handleCancelled(aBoolean);
                }

                protected void handleCancelled(Boolean aBoolean) {
                    handleResult(false);
                }

                // Runs on the main thread. On success it re-enters resolveStartState, which now
                // passes the not-connected branches.
                protected void handleResult(Boolean result) {
                    setState(false, false);
                    connected = result;
                    if (result) {
                        resolveStartState();
                    } else {
                        // A live stream shows a retry overlay, and tapping it runs
                        // resolveStartState again. Otherwise the button stays clickable, and
                        // tapping it calls connectStream again.
                        if (isLive) {
                            showAttention(R.string.error_connection, "Tap here to retry");
                        } else {
                            updateStartButton(true, "Cannot connect, please try again");
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Acts only when a broadcaster exists. It clears timer callbacks, presenter requests,
     * streaming and any pending connect task.
     */
    private void stopStream() {
        if (broadcaster != null) {
            connected = false;
            handler.removeCallbacksAndMessages(null);
            presenter.cancelPendingRequests();
            broadcaster.stopStreaming();
            if (loadTask != null) {
                loadTask.cancel(true);
            }
        }
    }

    /**
     * Uses a fresh Handler, so stopStream's clearing of the shared handler cannot cancel it.
     * wasPaused is cleared here, so the next resolveStartState pass takes the normal reconnect
     * branch.
     */
    private void scheduleReconnect() {
        if (wasPaused) {
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    showAttention(R.string.reconnecting, null);
                    connectStream();
                }
            }, 500);
            wasPaused = false;
        }
    }

    /**
     * Runs at most once per pause. Clearing connected lets connectStream run again later.
     */
    private void pauseStream() {
        if (broadcaster != null && !wasPaused) {
            broadcaster.pause();
            wasPaused = true;
            connected = false;
            if (loadTask != null) {
                loadTask.cancel(true);
            }
        }
    }

    /**
     * Only the active flag changes the view: it shows or hides the progress bar.
     */
    @Override public void setState(boolean active, boolean loading) {
        mProgressBar.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    @Override public Context getContext() {
        return this;
    }

    /**
     * forRefresh true means the stream is ready. Otherwise the user is told to wait and retry.
     */
    @Override public void onLoadingChanged(boolean forRefresh) {
        setState(false, false);
        animateLayouts(false);
        if (forRefresh) {
            updateStartButton(true, "Start Live");
        } else {
            showToast("Stream is not active yet, please try again in 3s");
            updateStartButton(true, "Try again");
        }
    }

    /**
     * Stores the id and URL from the created event, then resolves again, which connects with the
     * new URL.
     */
    @Override public void onStatusChanged(boolean active, String newStreamId, String newStreamUrl) {
        setState(false, false);
        animateLayouts(false);

        streamId = newStreamId;
        streamUrl = newStreamUrl;
        resolveStartState();
    }

    /**
     * Marks the test stream as started, so the next pass offers "Start Live".
     */
    @Override public void onScheduled(boolean active) {
        setState(false, false);
        streamState = "testing";
        resolveStartState();
    }

    /**
     * In bypass mode goLive also runs after 3 seconds, whatever forUpdate says.
     */
    @Override public void onLiveChanged(boolean forUpdate) {
        if (forUpdate) {
            goLive();
        }

        if (bypassMode) {
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    goLive();
                }
            }, 3000);
        }
    }

    /**
     * captureFrame ends the broadcast through finishLive once the frame is read.
     */
    @Override public void onRefreshed(boolean active) {
        if (active) {
            captureFrame();
        }

        if (bypassMode) {
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    captureFrame();
                }
            }, 3000);
        }
    }

    public void goLive() {
        setState(false, false);
        isLive = true;
        streamState = "live";
        liveIndicator.setVisibility(View.VISIBLE);
        viewLiveStreamChat.setVisibility(View.VISIBLE);
        showToast("You are now LIVE!!");
        btnStartLive.setVisibility(View.GONE);
        timerText.setVisibility(View.VISIBLE);

        // The first tick runs at once. Each tick shows elapsedSeconds and reposts itself after
        // 1000 ms while still live and streaming. For example, 75 shows "01:15s".
        handler.post(new Runnable() {
            @Override public void run() {
                if (isLive) {
                    // Post-increment, so the first tick shows "00:00s".
                    long s = elapsedSeconds++;
                    timerText.setText(formatElapsed(s) + "s");
                    // A broadcaster that stopped streaming ends the loop and offers a retry.
                    if (isLive && (broadcaster == null || !broadcaster.isStreaming())) {
                        stopStream();
                        showAttention(R.string.error_connection, "Tap here to retry");
                    } else {
                        handler.postDelayed(this, 1000);
                    }
                }
            }
        });

        animateLayouts(false);

        if (bypassMode) {
            // Bypass mode attaches the chat to a fixed id instead of streamId.
            viewLiveStreamChat.attachChat("219");
        } else {
            viewLiveStreamChat.attachChat(streamId);
        }
    }

    /**
     * Clears static isLandscape, so the next broadcast asks for orientation again. The empty
     * command keeps the overlay dismissable but hides its command text.
     */
    public void finishLive() {
        setState(false, false);
        streamState = "complete";
        isLive = false;
        showAttention(R.string.live_streaming_ended, "");
        isLandscape = null;
        elapsedSeconds = 0;
        stopStream();
    }

    /**
     * Only the start button returns early: when resolveStartState reports ready, it shows the
     * confirmation and skips the analytics event.
     */
    @OnClick @Optional public void onClick(View v) {
        if (v.getId() == R.id.start_button) {
            if (resolveStartState()) {
                showAttention(R.string.start_live_streaming, "Tap here to Go LIVE");
                return;
            }
        }
        else if (v.getId() == R.id.btn_close || v.getId() == R.id.btn_back) {
            onBackPressed();
        }
        else if (v.getId() == R.id.btn_camera_change) {
            switchCamera();
        }
        else if (v == toggleFlashMode) {
            toggleFlashMode.setActivated(!toggleFlashMode.isActivated());
            if (broadcaster != null) broadcaster.setFlashEnabled(toggleFlashMode.isActivated());
            toggleFlashMode.setImageResource(toggleFlashMode.isActivated() ? R.drawable.button_camera_flash : R.drawable.button_camera_flash_off);
        }
        else if (v.getId() == R.id.btn_portrait) {
            // These buttons only request an orientation. The choice is saved when the orientation
            // overlay's command is tapped, which reads the current configuration.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else if (v.getId() == R.id.btn_landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        BillionsApplication.getInstance().sendEvent(AnalyticsEvents.liveStreamBroadcaster, AnalyticsEvents.getViewLabel(v), null, null);
    }

    public void switchCamera() {
        if (broadcaster != null) {
            broadcaster.switchCamera();
            // Stays disabled until onCameraReady fires for the new camera.
            mBtnCameraChange.setEnabled(false);
        }
    }

    @Override
    public void onError(String[] errorMap, @Nullable Throwable throwable) {
        setState(false, false);
        String errMsg = ErrorHandler.getErrorMessage(this, errorMap, throwable);
        // Messages containing "connection" offer a retry overlay. All others show a toast and
        // restore the controls.
        if (errMsg.contains("connection")) {
            showAttention(R.string.error_connection, "Tap here to retry");
        } else {
            showToast("Something went wrong. Please try again.");
            animateLayouts(false);
        }
    }

    /**
     * note, when given, supplies secondary text. The tap action depends on the text id. A null
     * command blocks back, hides the back button and adds no tap action.
     */
    private void showAttention(int text, @Nullable String command, int... note) {
        tvAttention.setText(text);
        tvAttentionSecondary.setVisibility(View.GONE);
        if (note.length > 0) {
            tvAttentionSecondary.setText(note[0]);
            tvAttentionSecondary.setVisibility(View.VISIBLE);
        } else if(text == R.string.live_streaming_ended) {
            tvAttentionSecondary.setText("You were live for " + timerText.getText());
            tvAttentionSecondary.setVisibility(View.VISIBLE);
        }

        tvAttentionCommand.setText(command);
        tvAttentionCommand.setVisibility(TextUtils.isEmpty(command) ? View.GONE : View.VISIBLE);
        // The orientation picker appears only with the first-things-first message.
        layoutOrientation.setVisibility(text == R.string.first_things_first ? View.VISIBLE : View.GONE);

        animateLayouts(true);
        layoutAttention.setVisibility(View.VISIBLE);
        mBtnBack.setVisibility(View.VISIBLE);
        // Activation marks the two confirmation overlays for onBackPressed.
        if (text == R.string.start_live_streaming || text == R.string.finish_live_streaming) {
            mainLayout.setActivated(true);
        } else {
            mainLayout.setActivated(false);
        }

        attentionDismissable = command != null;

        if (command == null) {
            layoutAttention.setOnClickListener(null);
            mBtnBack.setVisibility(View.GONE);
        } else {
            // The listener captures text, so each tap runs the action for the message shown when
            // it was set.
            tvAttentionCommand.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    switch (text) {
                        case R.string.first_things_first:
                            orientationChosen = true;
                            // The choice comes from the current configuration and is stored
                            // statically for later sessions.
                            isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                            resolveStartState();
                            break;
                        case R.string.live_streaming_permission_message:
                            // The result comes back through onRequestPermissionsResult with code
                            // 444.
                            PermissionUtils.requestPermissions(LiveStreamBroadcasterActivity.this, permissions, 444);
                            break;
                        case R.string.start_live_streaming:
                            mainLayout.setVisibility(View.GONE);
                            showAttention(R.string.checking_connection, null);
                            // The presenter's reply arrives through the view callbacks, such as
                            // onLiveChanged or onError.
                            presenter.startLiveStream(streamId);
                            break;
                        case R.string.finish_live_streaming:
                            mainLayout.setVisibility(View.GONE);
                            showAttention(R.string.empty, null);
                            presenter.endLiveEvent(streamId);
                            break;
                        case R.string.error_connection:
                            resolveStartState();
                            break;
                    }
                }
            });
        }
    }

    /**
     * show=true fades and slides the controls out to the left and brings the overlay in from the
     * right. show=false reverses this and sets the overlay image alpha to 0 when live, so the
     * preview is not covered.
     */
    private void animateLayouts(boolean show) {
        AnimatorSet set = new AnimatorSet();
        if (show) {
            set.playTogether(
                    ObjectAnimator.ofFloat(mainLayout, View.ALPHA, 1.0f, 0.0f),
                    ObjectAnimator.ofFloat(mainLayout, View.TRANSLATION_X, 0, -100),
                    ObjectAnimator.ofFloat(layoutAttention, View.ALPHA, 0, 1.0f),
                    ObjectAnimator.ofFloat(layoutAttention, View.TRANSLATION_X, 200, 0),
                    ObjectAnimator.ofFloat(mViewOverlay, View.ALPHA, 1.0f)
            );
        } else {
            // Hiding an overlay that is not on screen would animate nothing useful, so it returns.
            if (!layoutAttention.isShown()) return;

            mainLayout.setVisibility(View.VISIBLE);
            set.playTogether(
                    ObjectAnimator.ofFloat(mainLayout, View.ALPHA, 0, 1.0f),
                    ObjectAnimator.ofFloat(mainLayout, View.TRANSLATION_X, -200, 0),
                    ObjectAnimator.ofFloat(layoutAttention, View.ALPHA, 1.0f, 0.0f),
                    ObjectAnimator.ofFloat(layoutAttention, View.TRANSLATION_X, 0, 100),
                    ObjectAnimator.ofFloat(mViewOverlay, View.ALPHA, isLive ? 0 : 1)
            );
        }

        if (!animating) {
            animating = true;
            set.setInterpolator(new DecelerateInterpolator());
            set.setDuration(200);
            // The listener is added right after start on the same thread, before any frame runs,
            // so it still receives the end callback.
            set.start();
            set.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    // The overlay is set to GONE only when the hide animation ends, so it stays
                    // visible while fading.
                    if (!show) {
                        layoutAttention.setVisibility(View.GONE);
                        attentionDismissable = true;
                    }

                    animating = false;
                }
            });
        }
    }

    private void showToast(String message) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom, findViewById(R.id.custom_toast_container));
        ViewCompat.setElevation(layout, CommonUtils.dpToPx(8, this));

        TextView text = layout.findViewById(R.id.text);
        text.setText(message);

        // The Toast from CommonUtils gets the inflated view, centered, with long duration.
        Toast toast = CommonUtils.showToast(this, "", new int[0]);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    public String formatElapsed(long elapsedSeconds) {
        // Values below 0 or above 2,000,000 are shown as 0.
        if (elapsedSeconds < 0 || elapsedSeconds > 2000000L) {
            elapsedSeconds = 0;
        }
        // For example, 3725 gives hours 1, minutes 2, seconds 5, which prints "01:02:05". 75 gives
        // "01:15", because hours are left out when 0.
        long hours = elapsedSeconds / 3600, minutes, seconds;
        minutes = ((elapsedSeconds % 3600) / 60);
        seconds = (elapsedSeconds % 60);
        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * glReadPixels needs the GL context, so the read runs on the GL thread via queueEvent. The
     * bitmap is then handled on the UI thread, where finishLive runs in finally, even for a null
     * bitmap or an exception.
     */
    public void captureFrame() {
        if (cameraView != null) {
            cameraView.queueEvent(new Runnable() {
                @Override public void run() {
                    EGL10 egl = (EGL10) EGLContext.getEGL();
                    // On the GL thread the EGL context is current, so its GL object can read the
                    // surface.
                    GL10 gl = (GL10)egl.eglGetCurrentContext().getGL();
                    final Bitmap b = readPixelsToBitmap(0, 0, cameraView.getWidth(), cameraView.getHeight(), gl);

                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            try {
                                if (b != null) {
                                    Bitmap b2 = ImageUtils.darken(ViewCapture.fastBlur(b));
                                    mViewOverlay.setImageBitmap(b2);
                                    ObjectAnimator.ofFloat(mViewOverlay, View.ALPHA, 0f, 1.0f).setDuration(300).start();
                                    b.recycle();
                                }
                            } catch (Exception ex) {
                                // ignored
                            } finally {
                                finishLive();
                            }
                        }
                    });
                }
            });
        }
    }

    private Bitmap readPixelsToBitmap(int x, int y, int w, int h, GL10 gl) {
        // Two int arrays of w*h are allocated. For 1080x1920 that is 2,073,600 ints each.
        int[] pixels = new int[w * h];
        int[] argbPixels = new int[w * h];
        IntBuffer pix = IntBuffer.wrap(pixels);
        pix.position(0);
        try {
            gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pix);
            // Flip the rows vertically and swap the red and blue channels
            for (int i = 0; i < h; i++) {
                int offset1 = i * w;
                // GL rows start at the bottom, so row i goes to row h-i-1. With h=4, row 0 becomes
                // row 3.
                int offset2 = (h - i - 1) * w;
                for (int j = 0; j < w; j++) {
                    int texturePixel = pixels[offset1 + j];
                    // RGBA bytes read into an int on little-endian Android come out as 0xAABBGGRR.
                    // Swapping the low and third bytes gives ARGB_8888. For example, 0x80112233
                    // becomes 0x80332211.
                    int blue = (texturePixel >> 16) & 0xff;
                    int red = (texturePixel << 16) & 0x00ff0000;
                    int pixel = (texturePixel & 0xff00ff00) | red | blue;
                    argbPixels[offset2 + j] = pixel;
                }
            }
        } catch (GLException e) {
            Log.e("Streaming Recording", "createBitmapFromGLSurface: " + e.getMessage(), e);
            // captureFrame then skips the overlay but still calls finishLive.
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(argbPixels, w, h, Bitmap.Config.ARGB_8888);
        return bitmap;
    }
}
