package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the support library's mediarouter-v7 MediaRouteButton (not served at 28.0.0). It
 * is a plain View: no media route (cast device) is ever found here, so it has nothing to offer.
 */
public class MediaRouteButton extends View {

    /**
     * Unlike the library's button, this one draws no route icon and opens no route chooser when
     * clicked.
     */
    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
