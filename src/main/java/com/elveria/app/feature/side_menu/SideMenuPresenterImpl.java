/*
 * Handles the side menu's network work: ending a session, saving a changed display name, uploading
 * the profile and cover photos, and reloading the subscriber profile or app info into SharedPrefs
 * afterward. FeatureFlags.isPublisher chooses the backend client and the cached record in
 * updateFullName and loadAppInfo. Each response is reported to the view through the contract
 * callbacks. Every view call is guarded by a null check, so a response that arrives with no view
 * attached is still processed but not shown.
 */
package com.elveria.app.feature.side_menu;

import android.os.Handler;
import android.os.Looper;

import com.elveria.app.mvp.BasePresenter;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.AppInfoResponse;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.model.Subscriber;
import com.elveria.lib.model.SubscriberResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.api.ProgressRequestBody;
import com.elveria.lib.util.SharedPrefs;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SideMenuPresenterImpl extends BasePresenter<SideMenuContract.SideMenuView> implements SideMenuContract.SideMenuPresenter {


    public SideMenuPresenterImpl(SideMenuContract.SideMenuView view) {
        this.view = view;
    }

    /**
     * Ends the session through ApiRepository. On success the local cache is cleared first, and
     * onUnsubscribed is called only from the clear-cache callback, after clearing finishes.
     */
    @Override
    public void unsubscribe() {
        if (view != null) {
            // The first setState argument is true while the request runs and is set back to false
            // on both success and error.
            view.setState(true, false);
        }
        ApiRepository.getInstance().logout(new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(final ResultWrapper<CommonResponse> result) {
                ErrorHandler.clearCache(new ErrorHandler.CacheCallback() {
                    @Override
                    public void onCacheCleared() {
                        if (view != null) {
                            view.setState(false, false);
                            view.onUnsubscribed();
                        }
                    }
                });
            }

            @Override
            public void onError(String[] messages, Throwable throwable) {
                if (view != null) {
                    view.setState(false, false);
                    view.showUnsubscribeError(messages, throwable);
                }
            }
        });
    }

    /**
     * Same flow as unsubscribe, except it goes through BillionsApi with the app id. It ends in the
     * same onUnsubscribed and showUnsubscribeError callbacks.
     */
    @Override
    public void logout() {
        if (view != null) {
            view.setState(true, false);
        }
        BillionsApi.getInstance().logout(AppInfo.getId(), new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(final ResultWrapper<CommonResponse> result) {
                ErrorHandler.clearCache(new ErrorHandler.CacheCallback() {
                    @Override
                    public void onCacheCleared() {
                        if (view != null) {
                            view.setState(false, false);
                            view.onUnsubscribed();
                        }
                    }
                });
            }

            @Override
            public void onError(String[] messages, Throwable throwable) {
                if (view != null) {
                    view.setState(false, false);
                    view.showUnsubscribeError(messages, throwable);
                }
            }
        });
    }

    @Override
    public void updateFullName(String full_name) {
        final String fullName = full_name;
        // The request body carries the new name plus the key "a" set to "save".
        Map<String, Object> params = new HashMap<>();
        params.put("full_name", fullName);
        params.put("a", "save");
        // Publishers compare against the cached AppInfo and save through ApiRepository.submitForm.
        // Other users compare against the cached Subscriber and save through
        // BillionsApi.updateSubscriber. An unchanged name sends no request.
        if (FeatureFlags.isPublisher) {
            final AppInfo appInfo = SharedPrefs.getInstance().getObject(AppInfo.class);
            // A missing appInfo counts as a name that differs from the stored one.
            if (appInfo == null || !fullName.equals(appInfo.getFullName())) {
                ApiRepository.getInstance().submitForm(params, new ApiCallback<CommonResponse>() {
                    @Override
                    public void onSuccess(ResultWrapper<CommonResponse> result) {
                        // The cache is updated only after a successful response, and only if a
                        // record was cached. With no cached record, the server is updated but
                        // nothing is stored locally.
                        if (appInfo != null) {
                            appInfo.setFullName(fullName);
                            SharedPrefs.getInstance().putObject(appInfo, AppInfo.class);
                        }
                    }
                });
            }
        } else {
            final Subscriber subscriber = SharedPrefs.getInstance().getObject(Subscriber.class);
            // A missing subscriber counts as a name that differs from the stored one.
            if (subscriber == null || !fullName.equals(subscriber.full_name)) {
                BillionsApi.getInstance().updateSubscriber(AppInfo.getId(), params, new ApiCallback<SubscriberResponse>() {
                    @Override
                    public void onSuccess(ResultWrapper<SubscriberResponse> result) {
                        if (subscriber != null) {
                            subscriber.full_name = fullName;
                            SharedPrefs.getInstance().putObject(subscriber, Subscriber.class);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void uploadCoverPhoto(File file) {
        // Each percent is posted to the main looper, so the view is updated on the main thread
        // whatever thread reports progress.
        ProgressRequestBody.ProgressListener listener = new ProgressRequestBody.ProgressListener() {

            Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void onProgress(final int percent, long current, long total) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.setUploadProgress(percent);
                        }
                    }
                });
            }
        };

        ApiRepository.getInstance().uploadCover(file, listener, new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                if (view != null) {
                    // Sets 100 explicitly on success rather than relying on the last progress
                    // report.
                    view.setUploadProgress(100);
                    view.onProfilePhotoUploaded();
                }
                // After the cover upload the app info is reloaded. The upload in
                // uploadProfilePhoto reloads the subscriber profile instead.
                loadAppInfo();
            }

            @Override
            public void onError(String[] messages, Throwable throwable) {
                if (view != null) {
                    view.showUploadError(messages, throwable);
                }
            }
        });
    }

    @Override
    public void uploadProfilePhoto(File file) {
        ProgressRequestBody.ProgressListener listener = new ProgressRequestBody.ProgressListener() {

            Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void onProgress(final int percent, long current, long total) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.setUploadProgress(percent);
                        }
                    }
                });
            }
        };

        // Uploads under the current app id. Progress is relayed the same way as in
        // uploadCoverPhoto.
        BillionsApi.getInstance().uploadFile(AppInfo.getId(), file, listener, new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                if (view != null) {
                    view.setUploadProgress(100);
                    view.onCoverUploaded();
                }
                fetchProfile();
            }

            @Override
            public void onError(String[] messages, Throwable throwable) {
                if (view != null) {
                    view.showUploadError(messages, throwable);
                }
            }
        });
    }

    @Override
    public void fetchProfile() {
        BillionsApi.getInstance().getCurrentSubscriber(AppInfo.getId(), new ApiCallback<SubscriberResponse>() {
            @Override
            public void onSuccess(ResultWrapper<SubscriberResponse> result) {
                // A profile without created_at is treated as no profile. For example, a response
                // whose profile has a null created_at leads to null being written in place of the
                // Subscriber.
                Subscriber profile = result.value.profile;
                if (profile != null && profile.created_at != null) {
                    SharedPrefs.getInstance().putObject(profile, Subscriber.class);
                } else {
                    SharedPrefs.getInstance().putObject(null, Subscriber.class);
                }
                // The view is notified even when null was stored, so it must cope with a missing
                // profile.
                if (view != null) {
                    view.onProfileLoaded();
                }
            }
        });
    }

    /**
     * Fetches app info, stores it along with the story bundle map, and then notifies the view.
     * Publishers use ApiRepository and other users use BillionsApi, both with the same callback.
     */
    private void loadAppInfo() {
        ApiCallback<AppInfoResponse> callback = new ApiCallback<AppInfoResponse>() {
            @Override
            public void onSuccess(ResultWrapper<AppInfoResponse> result) {
                SharedPrefs.getInstance().putObject(result.value.result, AppInfo.class);
                ErrorHandler.storeStoryBundles(result.value.story_bundle_map);
                if (view != null) {
                    view.onAppInfoLoaded();
                }
            }
        };

        if (FeatureFlags.isPublisher) {
            ApiRepository.getInstance().getAppInfo(AppInfo.getId(), callback);
        } else {
            BillionsApi.getInstance().getAppInfo(AppInfo.getId(), callback);
        }
    }
}
