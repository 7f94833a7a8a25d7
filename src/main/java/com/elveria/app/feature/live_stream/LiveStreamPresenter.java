/*
 * Drives the live-streaming screen by turning view actions into backend requests and reporting
 * each outcome back through view callbacks. Creating an event saves a one-hour location entry and
 * then a stream for it, handing the view the ingestion URL. Starting a stream waits, checks that
 * the stream is active, then starts the broadcast in testing or live mode, while ending completes
 * the broadcast. All flows share pendingCall and the handler: each entry point first cancels
 * whatever request or delayed check is outstanding, so only the latest action's callbacks are
 * expected to reach the view.
 */
package com.elveria.app.feature.live_stream;

import android.os.Handler;
import android.text.TextUtils;

import com.elveria.app.mvp.BasePresenter;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.StreamingParser;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.CommonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;

import retrofit2.Call;

public class LiveStreamPresenter extends BasePresenter<LiveStreamContract.LiveStreamView>
    implements LiveStreamContract.LiveStreamPresenter {

  /**
   * Built without a Looper argument, so it binds to the thread that constructs the presenter, and
   * the delayed stream check runs on that thread.
   */
  private Handler handler = new Handler();
  private String appId;
  /**
   * Holds only the most recently issued request; the nested saveStream call and the delayed fetch
   * overwrite it, so cancellation targets whichever step of a flow is in flight.
   */
  private Call pendingCall;

  public LiveStreamPresenter(LiveStreamContract.LiveStreamView view) {
    this.view = view;
    // The app id is read once here and sent with every request this presenter makes.
    this.appId = AppInfo.getId();
  }

  /**
   * Create a live event.
   */
  @Override public void createLiveEvent() {
    // The event window runs from now to one hour later; for example, a begin of 14:00 gives an end
    // of 15:00, and both are sent as Unix seconds.
    Calendar begin = Calendar.getInstance();
    Calendar end = Calendar.getInstance();
    end.add(Calendar.HOUR, 1);

    final ApiCallback<JsonObject> callback = new ApiCallback<JsonObject>() {
      @Override public void onSuccess(ResultWrapper<JsonObject> result) {
        if (result.value.get("is_success").getAsBoolean()) {
          // The id from the first response identifies the new event; it is sent to saveStream and
          // later passed to the view together with the ingestion URL.
          final String liveId = result.value.get("id").getAsString();
          pendingCall =
              ApiRepository.getInstance().saveStream(appId, liveId, new ApiCallback<JsonObject>() {
                @Override public void onSuccess(ResultWrapper<JsonObject> result) {
                  JsonElement resultSuccess = result.value.get("is_success");
                  StreamingParser parser = new StreamingParser(result.value);
                  String streamUrl = parser.getStreamIngestionURL();
                  // The view is told only when the response carries a non-null is_success; the
                  // ingestion URL is parsed before that flag is checked.
                  if (resultSuccess != null && !resultSuccess.isJsonNull() && view != null) {
                    view.onStatusChanged(resultSuccess.getAsBoolean(), liveId, streamUrl);
                  }
                }

                @Override public void onError(String[] stringIds, Throwable error) {
                  showError(stringIds, error);
                }
              });
        }
      }

      @Override public void onError(String[] stringIds, Throwable error) {
        showError(stringIds, error);
      }
    };
    // Cancelling before setState and the new request keeps a callback from an earlier action from
    // reporting after this one starts.
    cancelPendingRequests();
    if (this.view != null) this.view.setState(true, true);
    pendingCall = ApiRepository.getInstance()
        .saveLocation(appId, null, "LIVE Now!", CommonUtils.toUnixSeconds(begin.getTime()),
            CommonUtils.toUnixSeconds(end.getTime()), callback);
  }

  /**
   * Start a test stream (using the "testing" mode).
   *
   * @param livePlayingUrl The stream id
   */
  @Override public void startTestStream(String livePlayingUrl) {
    startStream(livePlayingUrl, "testing");
  }

  /**
   * Start a live stream (i.e., real stream).
   *
   * @param livePlayingUrl The stream id
   */
  @Override public void startLiveStream(String livePlayingUrl) {
    startStream(livePlayingUrl, "live");
  }

  @Override public void endLiveEvent(String eventId) {
    cancelPendingRequests();
    if (this.view != null) this.view.setState(true, true);
    // An event id that fails isValidId is reported as a failed refresh without contacting the
    // server.
    if ((!isValidId(eventId) && this.view != null)) {
      this.view.onRefreshed(false);
    } else {
      pendingCall = ApiRepository.getInstance().completeBroadcast(appId, eventId, new ApiCallback<JsonObject>() {
        @Override public void onSuccess(ResultWrapper<JsonObject> result) {
          JsonElement resultSuccess = result.value.get("is_success");
          if (resultSuccess != null && !resultSuccess.isJsonNull() && view != null) {
            view.onRefreshed(resultSuccess.getAsBoolean());
          }
        }

        @Override public void onError(String[] stringIds, Throwable error) {
          showError(stringIds, error);
        }
      });
    }
  }

  private void startStream(final String livePlayingUrl, final String mode) {
    // Cancel pending requests
    cancelPendingRequests();
    if (this.view != null) this.view.setState(true, true);
    // For an id that fails isValidId, the mode switch runs at once; switchToTesting and
    // switchToLive then see the same id and report false to the view without sending a request.
    if (!isValidId(livePlayingUrl)) {
      switch (mode) {
        case "testing":
          switchToTesting(livePlayingUrl);
          break;
        case "live":
          switchToLive(livePlayingUrl);
          break;
        default:
          if (this.view != null) this.view.onLoadingChanged(false);
          break;
      }
    } else {
      // For a valid id, the activity check is posted with a delay; the shown callers always pass
      // "testing" or "live", so the delay is 3000 ms.
      handler.postDelayed(new Runnable() {
        @Override public void run() {
          // Switch modes only once the stream is reported active
          pendingCall = ApiRepository.getInstance()
              .fetchStreamDetails(appId, livePlayingUrl, "check_stream", new ApiCallback<JsonObject>() {
                @Override public void onSuccess(ResultWrapper<JsonObject> result) {
                  StreamingParser parser = new StreamingParser(result.value.getAsJsonObject());
                  // Only an active stream moves on to startBroadcast; an inactive one ends loading
                  // with onLoadingChanged(false), and no further check is scheduled.
                  if (parser.isStreamActive()) {
                    switch (mode) {
                      case "testing":
                        switchToTesting(livePlayingUrl);
                        break;
                      case "live":
                        switchToLive(livePlayingUrl);
                        break;
                      default:
                        if (view != null) view.onLoadingChanged(true);
                        break;
                    }
                  } else {
                    if (view != null) view.onLoadingChanged(false);
                  }
                }

                @Override public void onError(String[] stringIds, Throwable error) {
                  showError(stringIds, error);
                }
              });
        }
      }, mode == null ? 0L : 3000L);
    }
  }

  /**
   * Switch to the testing mode.
   *
   * @param livePlayingUrl The stream id
   */
  private void switchToTesting(String livePlayingUrl) {
    // This also clears the handler's queue, but when reached from the delayed check, that runnable
    // has already run.
    cancelPendingRequests();
    if (this.view != null) this.view.setState(true, true);
    if ((!isValidId(livePlayingUrl) && this.view != null)) {
      this.view.onScheduled(false);
    } else {
      pendingCall = ApiRepository.getInstance()
          .startBroadcast(appId, livePlayingUrl, "testing", new ApiCallback<JsonObject>() {
            @Override public void onSuccess(ResultWrapper<JsonObject> result) {
              JsonElement resultSuccess = result.value.get("is_success");
              // The boolean from is_success becomes the scheduled result; a missing or JSON-null
              // flag leaves the view untouched.
              if (resultSuccess != null && !resultSuccess.isJsonNull() && view != null) {
                view.onScheduled(resultSuccess.getAsBoolean());
              }
            }

            @Override public void onError(String[] stringIds, Throwable error) {
              showError(stringIds, error);
            }
          });
    }
  }

  /**
   * Switch to the live mode.
   *
   * @param livePlayingUrl The stream id
   */
  private void switchToLive(String livePlayingUrl) {
    // Cancel pending requests
    cancelPendingRequests();
    if (this.view != null) this.view.setState(true, true);
    if ((!isValidId(livePlayingUrl) && this.view != null)) {
      this.view.onLiveChanged(false);
    }  else {
      pendingCall = ApiRepository.getInstance()
          .startBroadcast(appId, livePlayingUrl, "live", new ApiCallback<JsonObject>() {
            @Override public void onSuccess(ResultWrapper<JsonObject> result) {
              JsonElement resultSuccess = result.value.get("is_success");
              if (resultSuccess != null && !resultSuccess.isJsonNull() && view != null) {
                view.onLiveChanged(resultSuccess.getAsBoolean());
              }
            }

            @Override public void onError(String[] stringIds, Throwable error) {
              showError(stringIds, error);
            }
          });
    }
  }

  private void showError(String[] stringIds, Throwable error) {
    // Errors are dropped once the view has been cleared, so callbacks arriving late do nothing.
    if (view != null) {
      view.onError(stringIds, error);
    }
  }

  private boolean isValidId(String id) {
    // An id must be non-empty and parse to a non-negative integer; for example, "42" passes while
    // "-1" and "" fail.
    return !TextUtils.isEmpty(id) && (Integer.valueOf(id) >= 0);
  }

  /**
   * Cancel the pending API request and any scheduled stream check.
   */
  void cancelPendingRequests() {
    if (pendingCall != null) {
      // Only the request currently held in pendingCall is cancelled; requests it replaced earlier
      // are no longer tracked here.
      pendingCall.cancel();
    }
    // Passing null removes every pending runnable and message on this handler, including a queued
    // stream check.
    handler.removeCallbacksAndMessages(null);
  }

}
