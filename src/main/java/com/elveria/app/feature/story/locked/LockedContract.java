/*
 * Pairs the locked-story view, which receives expiry-check results or errors along with the chosen
 * purchase option, with its presenter type.
 */
package com.elveria.app.feature.story.locked;

import com.elveria.app.mvp.MvpPresenter;
import com.elveria.app.mvp.ViewHost;

public interface LockedContract {

    interface LockedView extends ViewHost {
        void onVerified(boolean success, int option, boolean showWarningDialog);
        void onError(String[] ids, Throwable error);
    }

    interface LockedPresenterContract extends MvpPresenter<LockedView> {
    }
}
