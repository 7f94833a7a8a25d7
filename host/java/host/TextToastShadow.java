/*
 * Replaces Toast.makeText under Robolectric. The toast is built by ShadowToast's makeText and then
 * given a TextView holding the same text, so code that reads the toast's view finds one.
 */
package host;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * A text toast keeps its view, as the platform gives it to apps that target API 29 or lower (this
 * app targets 28 and sets touch listeners on it); Robolectric's own toast has none.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView view = new TextView(context);
        view.setText(text);
        toast.setView(view);
        return toast;
    }
}
