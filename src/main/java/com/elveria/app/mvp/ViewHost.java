/*
 * View side of a presenter: it reports loading and error state and supplies a Context.
 */
package com.elveria.app.mvp;

import android.content.Context;

public interface ViewHost {
    void setState(boolean isLoading, boolean hasError);

    Context getContext();

}
