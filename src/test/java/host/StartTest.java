/*
 * Launches the app through AppDriver and checks that the front activity is SplashScreenActivity,
 * with its splash image and icon views both visible.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import billions.subs.mager.R;

import com.elveria.app.feature.splashscreen.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The start: the launcher activity comes up from the manifest and shows its splash layout. */
@RunWith(HostRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheSplash() {
        Activity front = new AppDriver().launch().front();
        assertTrue(front instanceof SplashScreenActivity);
        // findViewById returns null when the layout lacks the id, so a missing view fails this
        // test with an exception.
        assertEquals(View.VISIBLE, front.findViewById(R.id.iv_splash_image).getVisibility());
        assertEquals(View.VISIBLE, front.findViewById(R.id.tv_icon).getVisibility());
    }
}
