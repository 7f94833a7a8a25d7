/*
 * Runs the trial-expiry check behind LockedActivity's buy and subscribe buttons and hands the
 * result back with the purchase option and prompt flag unchanged. The view's loading state is on
 * during the check and cleared in both callbacks, which do nothing once the view is gone.
 */
package com.elveria.app.feature.story.locked;

import com.elveria.app.mvp.BasePresenter;
import com.elveria.app.util.FreeTrialApi;

import retrofit2.Call;

public class LockedPresenter extends BasePresenter<LockedContract.LockedView>
        implements LockedContract.LockedPresenterContract {

    Call call;

    public LockedPresenter(LockedContract.LockedView view) {
        this.view = view;
    }

    public void purchase(final int option, final boolean showWarningDlg) {
        if (view != null) {
            // Any earlier check still pending is cancelled before a new one starts, so repeated
            // taps leave only the latest request in call.
            if (call != null) {
                call.cancel();
            }

            view.setState(true, false);
            call = FreeTrialApi.checkExpiry(new FreeTrialApi.ResultCallback() {
                @Override
                public void onExpiryChecked(boolean verified) {
                    if (view != null) {
                        view.setState(false, false);
                        view.onVerified(verified, option, showWarningDlg);
                    }
                }

                @Override
                public void onError(String[] ids, Throwable error) {
                    if (view != null) {
                        view.setState(false, false);
                        view.onError(ids, error);
                    }
                }
            });
        }
    }
}
