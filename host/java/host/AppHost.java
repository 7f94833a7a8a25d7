package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's host: starts the app the way a launcher does, under Robolectric. It launches the backend
 * stand-in on loopback first, resolves the MAIN/LAUNCHER activity from the manifest, drives each activity
 * the app starts through its life cycle (and each service it starts), prints every activity that comes to
 * the front with the texts of its visible views, and writes a PNG of the front window.
 *
 * Settings (system properties): billions.side (publisher|subscriber), billions.seconds (default 8),
 * billions.png (default target/front.png), billions.backend (false to use a server already running).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        if (!"false".equals(System.getProperty("billions.backend"))) {
            java.net.URI server = java.net.URI.create(System.getProperty("billions.server", "http://127.0.0.1:8765/"));
            System.out.println("== backend stand-in at " + backend.BackendServer.start(server.getPort()).getUrl());
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
        main.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
        push(main, -1);

        long steps = Long.getLong("billions.seconds", 8) * 10;
        for (long i = 0; i < steps && !stack.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            follow(app);
        }
        if (!stack.isEmpty()) snapshot(stack.peek().get());
        else System.out.println("== the app closed");
    }

    /** Starts what the app asked for and closes what it finished, as the system would. */
    private void follow(Application app) throws Exception {
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) startService(service);
        if (stack.isEmpty()) return;
        Activity top = stack.peek().get();
        ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
        if (forResult != null) {
            push(forResult.intent, forResult.requestCode);
            return;
        }
        // Finished activities leave the stack; the one under a finished top gets its result and resumes.
        boolean topGone = false;
        int requestCode = -1, resultCode = 0;
        Intent data = null, request = null;
        java.util.Iterator<ActivityController<? extends Activity>> it = stack.iterator();
        java.util.Iterator<Integer> codes = requestCodes.iterator();
        boolean first = true;
        while (it.hasNext()) {
            ActivityController<? extends Activity> c = it.next();
            int code = codes.next();
            if (c.get().isFinishing()) {
                if (first) {
                    topGone = true; requestCode = code; request = c.getIntent();
                    resultCode = shadowOf(c.get()).getResultCode();
                    data = shadowOf(c.get()).getResultIntent();
                    c.pause().stop();
                }
                c.destroy();
                it.remove();
                codes.remove();
            }
            first = false;
        }
        if (topGone && !stack.isEmpty()) {
            Activity back = stack.peek().get();
            if (requestCode >= 0) shadowOf(back).receiveResult(request, resultCode, data);
            stack.peek().restart().resume();
            show(back);
        }
    }

    private void push(Intent intent, int requestCode) throws Exception {
        if (!stack.isEmpty()) stack.peek().pause().stop();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) { stack.pop().destroy(); requestCodes.pop(); }
        }
        Class<? extends Activity> cls = resolve(intent).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.push(c);
        requestCodes.push(requestCode);
        c.setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        show(c.get());
    }

    private void startService(Intent intent) throws Exception {
        Class<? extends Service> cls = resolve(intent).asSubclass(Service.class);
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    private Class<?> resolve(Intent intent) throws ClassNotFoundException {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (ri == null) throw new ClassNotFoundException("nothing handles " + intent);
            return Class.forName(ri.activityInfo.name);
        }
        return Class.forName(cn.getClassName());
    }

    private static void show(Activity a) {
        System.out.println("== FRONT: " + a.getClass().getName());
        print(a.getWindow().getDecorView(), "   ");
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) System.out.println(indent + t.toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent);
        }
    }

    private static void snapshot(Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(System.getProperty("billions.png", "target/front.png"));
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("== front window written to " + out.getAbsolutePath());
    }
}
