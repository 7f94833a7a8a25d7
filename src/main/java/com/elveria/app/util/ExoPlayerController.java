/*
 * Plays media in a SimpleExoPlayerView with an ExoPlayer 2 SimpleExoPlayer, building media
 * sources, DRM and track selection from an Intent's action and extras. The constructor installs a
 * cookie manager and starts two 200 ms handler loops: one reports position and buffer to a
 * PositionListener, and the other asks for focus for the view while it is shown. preparePlayer
 * builds the player when none exists, then prepares a media source whenever sourceNeedsPrepare is
 * set. releasePlayer saves the window, the position and the play-when-ready flag, so the next
 * preparePlayer can resume from them. Player callbacks set isSeekable and sourceNeedsPrepare for
 * that cycle and pass events on to optional listeners.
 */
package com.elveria.app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import billions.subs.mager.R;

import com.elveria.lib.util.CommonUtils;
import com.google.android.exoplayer.demo.EventLogger;
import com.google.android.exoplayer.demo.TrackSelectionHelper;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelections;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Registers itself as the view's focus listener, the track selector's listener and the player's
 * event listener, so all three kinds of callback arrive on this one object.
 */
public class ExoPlayerController implements View.OnFocusChangeListener,
        TrackSelector.EventListener<MappingTrackSelector.MappedTrackInfo>, ExoPlayer.EventListener {

    /**
     * Each of the four listeners is optional. When a listener is null, its events are dropped, or
     * for errors they fall back to a toast.
     */
    private PlaybackErrorListener errorListener;
    private OnPlayerVisibilityListener focusListener;
    private PositionListener progressListener;
    private OnPlayerStateListener stateListener;

    /**
     * Used for string lookup, toasts, player creation and the storage permission check.
     */
    Activity activity;
    /**
     * Read again each time a source is prepared, so a value passed to setIntent applies at the
     * next preparation.
     */
    Intent intent;
    private SimpleExoPlayerView playerView;

    /**
     * Null before the first preparePlayer and after releasePlayer. Every public control method
     * checks for that.
     */
    private SimpleExoPlayer player;

    /**
     * A Handler built with no arguments binds to the constructing thread's Looper, so both loops
     * run on that thread.
     */
    private Handler progressHandler = new Handler();
    private Handler focusHandler = new Handler();
    private Runnable progressRunnable;

    private EventLogger eventLogger;
    /**
     * Receives callbacks from the track selector, the media sources and the DRM manager.
     */
    private Handler eventHandler;
    private TrackSelectionHelper trackSelectionHelper;

    private MappingTrackSelector trackSelector;

    /**
     * Set from onTimelineChanged or setSeekable. It decides whether preparePlayer seeks to the
     * saved position and whether prepare keeps that position.
     */
    private boolean isSeekable;
    /**
     * Reused as scratch storage for Timeline.getWindow, so no window object is allocated on each
     * call.
     */
    private Timeline.Window period;
    /**
     * Set when a new player is built and after any player error. It is cleared only once prepare
     * has been called.
     */
    private boolean sourceNeedsPrepare;
    /**
     * These three values are filled by releasePlayer and replayed when the next player is built.
     * playWhenReady starts as true.
     */
    private boolean playWhenReady;
    private int resumeWindow;
    private long resumePosition;

    /**
     * Built with the shared bandwidth meter, so chunk and segment loads feed adaptive video
     * selection.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * Static, so all instances share one cookie store.
     */
    private static final CookieManager cookieManager;

    /**
     * Static, so bandwidth estimates carry over from one player to the next.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    static {
        cookieManager = new CookieManager();
        // Cookies are accepted only from the server that sent the response. This is set once, when
        // the class loads.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public ExoPlayerController(Activity activity, Intent intent, SimpleExoPlayerView playerView) {

        this.activity = activity;
        this.intent = intent;
        this.playerView = playerView;

        playWhenReady = true;
        // Manifest loads in createMediaSource use a separate factory built without the meter, so
        // only media loads affect the bandwidth estimate.
        dataSourceFactory = buildDataSourceFactory(true);
        eventHandler = new Handler();
        period = new Timeline.Window();
        // Replaces the process-wide default cookie handler unless it is already this manager.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        // The view must be focusable, or the focus loop's requestFocus has no effect.
        this.playerView.setFocusable(true);
        this.playerView.setFocusableInTouchMode(true);
        this.playerView.setOnFocusChangeListener(this);

        this.playerView.setResizeMode(0);
        // The controller stays hidden until configureView turns it on.
        this.playerView.setUseController(false);

        // Reposts itself every 200 ms until releasePlayer stops it, and preparePlayer starts it
        // again. The listener hears only while isPlaying() is true.
        progressRunnable = new Runnable() {
            @Override
            public void run() {

                if(isPlaying() && progressListener!=null) {
                    // getCurrentPosition() and getBufferedPosition() go out as position and buffer, in that order, boxed to Long.
                    progressListener.onProgress(player.getCurrentPosition(),player.getBufferedPosition());
                }

                progressHandler.postDelayed(this,200);
            }
        };
        // Starts before any player exists. Until preparePlayer runs, isPlaying is false and the
        // loop only reposts itself.
        progressHandler.post(progressRunnable);


        focusHandler.post(new Runnable() {
            @Override
            public void run() {

                // A hidden or fully transparent view that lacks focus makes needFocus false but is
                // not focused, so the loop keeps polling without requesting focus.
                boolean needFocus = playerView.getVisibility()==View.VISIBLE && playerView.getAlpha()>0f && !playerView.isFocused();

                // stop polling once the view holds focus
                if(needFocus) playerView.requestFocus(); else if (playerView.isFocused()) return;

                focusHandler.postDelayed(this,200);
            }
        });

    }

    /**
     * Muting takes effect only if a player is already attached, so call this after preparePlayer.
     * Passing false never restores the volume.
     */
    public void configureView(boolean showController, boolean isMuted) {

        playerView.setUseController(showController);

        if(isMuted && playerView.getPlayer()!=null){
            playerView.getPlayer().setVolume(0f);
        }

        playerView.requestFocus();

    }

    /**
     * Works in two phases. It builds the player only when none exists, then prepares the media
     * source only while sourceNeedsPrepare is set.
     */
    public void preparePlayer() {
        if (player == null) {
            boolean preferExtensionDecoders = intent.getBooleanExtra("prefer_extension_decoders", false);

            // A malformed drm_scheme_uuid string makes UUID.fromString throw, which propagates out
            // of this method.
            UUID drmSchemeUuid = intent.hasExtra("drm_scheme_uuid")
                    ? UUID.fromString(intent.getStringExtra("drm_scheme_uuid")) : null;
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
            if (drmSchemeUuid != null) {
                String drmLicenseUrl = intent.getStringExtra("drm_license_url");
                String[] keyRequestPropertiesArray = intent.getStringArrayExtra("drm_key_request_properties");
                Map<String, String> keyRequestProperties;
                // The extra is a flat array of key/value pairs. For example, ["A","1","B","2","C"]
                // becomes {A=1, B=2}, because the loop stops before length-1 and drops the odd
                // trailing entry.
                if (keyRequestPropertiesArray == null || keyRequestPropertiesArray.length < 2) {
                    keyRequestProperties = null;
                } else {
                    keyRequestProperties = new HashMap<>();
                    for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                        keyRequestProperties.put(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
                    }
                }
                try {
                    drmSessionManager = createDrmSessionManager(drmSchemeUuid, drmLicenseUrl,
                            keyRequestProperties);
                } catch (UnsupportedDrmException e) {
                    // SDK levels below 18 get the not-supported message. Otherwise reason 1
                    // selects the unsupported-scheme string and any other reason the unknown-error
                    // string.
                    int errorStringId = Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                            : (e.reason == 1 ? R.string.error_drm_unsupported_scheme
                            : R.string.error_drm_unknown);

                    if(errorListener!=null){
                        errorListener.onError(activity.getString(errorStringId));
                    } else showError(errorStringId);
                    // Returns with player still null, so a later call retries the whole setup.
                    return;
                }
            }

            eventLogger = new EventLogger();

            AdaptiveVideoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
            // The selector posts its events on eventHandler, so onTrackSelectionsChanged runs on
            // the constructing thread.
            trackSelector = new DefaultTrackSelector(eventHandler,videoTrackSelectionFactory);
            trackSelector.addListener(this);
            trackSelector.addListener(eventLogger);
            trackSelectionHelper = new TrackSelectionHelper(trackSelector, videoTrackSelectionFactory);

            // Create the player
            player =
                    ExoPlayerFactory.newSimpleInstance(activity, trackSelector, new DefaultLoadControl(), drmSessionManager,
                            preferExtensionDecoders);

            player.addListener(this);
            // The same logger also receives audio, video and ID3 debug output, and events from the
            // media sources.
            player.addListener((ExoPlayer.EventListener) eventLogger);
            player.setAudioDebugListener((AudioRendererEventListener) eventLogger);
            player.setVideoDebugListener((VideoRendererEventListener) eventLogger);
            player.setId3Output((MetadataRenderer.Output) eventLogger);

            playerView.setPlayer(player);

            // Removing before posting keeps exactly one progress loop running, even if the
            // constructor's loop is still scheduled.
            progressHandler.removeCallbacks(progressRunnable);
            progressHandler.post(progressRunnable);

            // On the first build isSeekable is false unless setSeekable was called, so nothing is
            // sought.
            if (isSeekable) {

                // an unset resume position means the window's default position
                if (resumePosition == -9223372036854775807L) {
                    player.seekToDefaultPosition(resumeWindow);
                } else {
                    player.seekTo(resumeWindow, resumePosition);
                }

            }

            player.setPlayWhenReady(playWhenReady);
            // A freshly built player never has a source, so preparation always follows.
            sourceNeedsPrepare = true;
        }

        if (sourceNeedsPrepare) {

            // Only the VIEW and VIEW_LIST actions are handled. Any other action shows a toast and
            // returns with sourceNeedsPrepare still true.
            String action = intent.getAction();
            Uri[] uris;
            String[] extensions;
            if ("com.google.android.exoplayer.demo.action.VIEW".equals(action)) {
                uris = new Uri[]{intent.getData()};
                extensions = new String[]{intent.getStringExtra("extension")};
            } else if ("com.google.android.exoplayer.demo.action.VIEW_LIST".equals(action)) {
                String[] uriStrings = intent.getStringArrayExtra("uri_list");
                uris = new Uri[uriStrings.length];
                for (int i = 0; i < uriStrings.length; i++) {
                    uris[i] = Uri.parse(uriStrings[i]);
                }
                // Without extension_list, the array holds only nulls, so each item's type is
                // inferred from its URI path.
                extensions = intent.getStringArrayExtra("extension_list");
                if (extensions == null) {
                    extensions = new String[uriStrings.length];
                }
            } else {
                showToast("Invalid action : " + action);
                return;
            }
            // When a permission request is started, the method returns with sourceNeedsPrepare
            // still true, so calling preparePlayer again after the grant finishes setup.
            if (Util.maybeRequestReadExternalStoragePermission(activity, uris)) {
                return;
            }

            MediaSource[] mediaSources = new MediaSource[uris.length];
            for (int i = 0; i < uris.length; i++) {
                mediaSources[i] = createMediaSource(uris[i], extensions[i]);
            }
            // A single URI is played directly. Several URIs are joined into one timeline, one
            // window per URI.
            MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0]
                    : new ConcatenatingMediaSource(mediaSources);

            // The last two arguments are resetPosition and resetState. A seekable player keeps the
            // resume seek made above, and any other player starts at the default position.
            player.prepare(mediaSource, !isSeekable, !isSeekable);

            sourceNeedsPrepare = false;
        }

    }

    /**
     * Seeks within the current window. The int millisecond value is widened to long.
     */
    public void seekTo(int intValue) {
        if(player!=null) player.seekTo((long) intValue);
    }

    public void play() {
        if(player!=null) player.setPlayWhenReady(true);
    }

    public void pause() {
        if(player!=null) player.setPlayWhenReady(false);
    }

    /**
     * Needs play-when-ready and playback state 3 together. The progress loop reports only while
     * this returns true.
     */
    public boolean isPlaying(){
        return player!=null && player.getPlayWhenReady() && player.getPlaybackState()==3;
    }

    public boolean isEnded(){
        return player!=null && player.getPlaybackState()==4;
    }

    /**
     * A non-empty keyPrefix overrides the URI when the type is inferred. For example, "m3u8"
     * becomes ".m3u8", whatever the URI path ends with.
     */
    private MediaSource createMediaSource(Uri uri, String keyPrefix) {

        int type = TextUtils.isEmpty(keyPrefix) ? Util.inferContentType(uri.getLastPathSegment())
                : Util.inferContentType("." + keyPrefix);

        MediaSource mediaSource;

        // Cases 0 to 3 build DASH, SmoothStreaming, HLS and extractor-based progressive sources.
        // Any other type throws out of preparePlayer.
        switch (type) {
            case 0:
                mediaSource = new DashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(dataSourceFactory), eventHandler, eventLogger);
                break;
            case 1:
                mediaSource = new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(dataSourceFactory), eventHandler, eventLogger);
                break;
            case 2:
                mediaSource = new HlsMediaSource(uri, dataSourceFactory, eventHandler, eventLogger);
                break;
            case 3:
                mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(),
                        eventHandler, eventLogger);
                break;
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
        return mediaSource;

    }

    /**
     * Returns null below SDK 18, so the player is built without DRM there. License requests use an
     * HTTP factory without the meter and carry keyRequestProperties.
     */
    private DrmSessionManager<FrameworkMediaCrypto> createDrmSessionManager(UUID uuid,
                                                                      String drmLicenseUrl, Map<String, String> keyRequestProperties)
            throws UnsupportedDrmException {
        if (Util.SDK_INT < 18) {
            return null;
        } else {
            HttpMediaDrmCallback drmCallback =
                    new HttpMediaDrmCallback(drmLicenseUrl, buildHttpDataSourceFactory(false),
                            keyRequestProperties);

            return new StreamingDrmSessionManager<>(uuid,
                    FrameworkMediaDrm.newInstance(uuid), drmCallback, null, eventHandler, eventLogger);
        }
    }

    /**
     * Stops the progress loop first. A second call finds player null and does nothing more.
     */
    public void releasePlayer() {
        progressHandler.removeCallbacks(progressRunnable);
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            resumeWindow = player.getCurrentWindowIndex();
            // This is the same unset marker that preparePlayer checks. It is kept unless the
            // window is seekable.
            resumePosition = -9223372036854775807L;
            Timeline timeline = player.getCurrentTimeline();
            // A position is saved only when the current window is seekable. A live window keeps
            // the unset marker, so the next build starts at that window's default position.
            if (timeline != null && timeline.getWindow(resumeWindow, period).isSeekable) {
                resumePosition = player.getCurrentPosition();
            }
            player.release();
            player = null;

            // Cleared so that the next preparePlayer builds a new selector, helper and logger with
            // the new player.
            trackSelector = null;
            trackSelectionHelper = null;
            eventLogger = null;
        }
    }

    /**
     * Passing true attaches the shared meter. Passing false gives a factory whose loads do not
     * count toward bandwidth estimates.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return buildHttpDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(activity, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Every HTTP request sends the fixed user agent "UA".
        return new DefaultHttpDataSourceFactory("UA", bandwidthMeter);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    /**
     * Passes the player's raw state values straight to the listener, without mapping them.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        if(stateListener!=null) stateListener.onStateChanged(playWhenReady,playbackState);

    }

    /**
     * Only the last window is checked. An empty or null timeline, or a dynamic last window, makes
     * playback non-seekable for the next resume.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        isSeekable = timeline != null && timeline.getWindowCount() > 0
                && !timeline.getWindow(timeline.getWindowCount() - 1, period).isDynamic;
    }

    /**
     * A readable message is built only for renderer errors caused by decoder initialization. The
     * message depends on whether a decoder name, a decoder query failure or a secure-decoder
     * requirement is present.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        String errorString = null;
        if (e.type == 1) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = activity.getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = activity.getString(R.string.error_no_secure_decoder,
                                decoderInitializationException.mimeType);
                    } else {
                        errorString = activity.getString(R.string.error_no_decoder,
                                decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = activity.getString(R.string.error_instantiating_decoder,
                            decoderInitializationException.decoderName);
                }
            }
        }

        // A registered listener gets the cause's message instead of errorString. Without a
        // listener, only the decoder messages become toasts.
        if(errorListener!=null) errorListener.onError(e.getCause().getMessage());
        else if (errorString != null) showToast(errorString);

        // The player is kept, so the next preparePlayer prepares the same source again without
        // rebuilding.
        sourceNeedsPrepare = true;

    }

    @Override
    public void onPositionDiscontinuity() {
    }

    /**
     * Shows a toast when every mapped video track, or every mapped audio track, is unplayable, as
     * the string resources show. Both toasts can appear together.
     */
    @Override
    public void onTrackSelectionsChanged(TrackSelections<? extends MappingTrackSelector.MappedTrackInfo> trackSelections) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelections.info;
        if (mappedTrackInfo.hasOnlyUnplayableTracks(2)) {
            showToast(activity.getString(R.string.unsupported_video));
        }
        if (mappedTrackInfo.hasOnlyUnplayableTracks(1)) {
            showToast(activity.getString(R.string.unsupported_audio));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if(focusListener!=null) focusListener.onFocusChanged(hasFocus);

    }

    private void showError(int error) {
        showToast(activity.getString(error));
    }

    private void showToast(String message){
        CommonUtils.showToast(activity,message);
    }

    /**
     * The next onTimelineChanged overwrites this value.
     */
    public void setSeekable(boolean seekable) {
        isSeekable= seekable;
    }

    /**
     * Does not set sourceNeedsPrepare. A live player uses the new intent only after an error or a
     * release.
     */
    public void setIntent(Intent intent) {
        this.intent=intent;
    }

    public void setStateListener(OnPlayerStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setProgressListener(PositionListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setFocusListener(OnPlayerVisibilityListener focusListener) {
        this.focusListener = focusListener;
    }

    public void setErrorListener(PlaybackErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public interface OnPlayerStateListener{
        void onStateChanged(boolean playWhenReady, int playbackState);
    }

    public interface PositionListener {
        /**
         * Both values arrive boxed, from getCurrentPosition and getBufferedPosition.
         */
        void onProgress(Long position, Long buffer);
    }

    public interface OnPlayerVisibilityListener{
        void onFocusChanged(boolean hasFocus);
    }

    public interface PlaybackErrorListener{
        void onError(String errorString);
    }

}
