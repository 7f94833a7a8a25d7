/*
 * Defines both sides of the side menu screen. The presenter starts profile, photo, name and
 * session requests. The view receives each outcome through its callbacks: upload progress, load
 * completion, or an error with messages and its cause.
 */
package com.elveria.app.feature.side_menu;

import com.elveria.app.mvp.MvpPresenter;
import com.elveria.app.mvp.ViewHost;

import java.io.File;

public interface SideMenuContract {
    interface SideMenuView extends ViewHost {
        void onProfilePhotoUploaded();

        void onCoverUploaded();

        void setUploadProgress(int percent);

        void showUploadError(String[] messages, Throwable throwable);

        void onUnsubscribed();

        void showUnsubscribeError(String[] messages, Throwable throwable);

        void onProfileLoaded();

        void onAppInfoLoaded();
    }

    interface SideMenuPresenter extends MvpPresenter<SideMenuView> {
        void uploadProfilePhoto(File file);

        void uploadCoverPhoto(File file);

        void fetchProfile();

        void logout();

        void unsubscribe();

        void updateFullName(String fullName);
    }
}
