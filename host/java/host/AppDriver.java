package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the system's part for the app under Robolectric: starts the launcher activity from the manifest,
 * drives every activity and service the app starts through its life cycle, delivers results to the
 * activity that asked, and closes finished activities. The host (AppHost) and the tests use it; it creates
 * none of the app's classes itself, only the components the app's intents name. Tests and the start
 * run under HostRunner, which installs the manifest's content providers as the system does.
 */
public class AppDriver {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    /** Each activity's intent as the app sent it, untouched (building the activity names the component in its copy). */
    private final java.util.Map<Activity, Intent> requests = new java.util.HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final java.util.Set<String> unhandled = new java.util.HashSet<>();
    /** Prints each activity that comes to the front with its visible texts. */
    public boolean verbose;

    /** The install-time permissions the manifest asks for, which a device grants when the app is installed. */
    public AppDriver() {
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.WAKE_LOCK, android.Manifest.permission.FOREGROUND_SERVICE);
        // Play services is not installed: binding to its advertising-id service fails, as on such a device
        // (otherwise the Facebook SDK's worker waits for it forever, and the shared AsyncTask pool runs dry).
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        answerAdvertisingIdBinds();
    }

    private final java.util.Set<Object> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** The binds the SDK made while the app was created, before the driver could refuse them, get an empty answer. */
    private void answerAdvertisingIdBinds() {
        List<android.content.ServiceConnection> bound =
                org.robolectric.util.ReflectionHelpers.callInstanceMethod(shadowOf(app), "getBoundServiceConnections");
        for (android.content.ServiceConnection c : new ArrayList<>(bound)) {
            if (c.getClass().getName().endsWith("GoogleAdServiceConnection") && answered.add(c)) {
                c.onServiceConnected(new ComponentName("com.google.android.gms", "AdvertisingIdService"), new android.os.Binder());
            }
        }
    }

    /** Starts the MAIN/LAUNCHER activity of the manifest. */
    public AppDriver launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
        main.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
        return start(main);
    }

    /** Starts an activity the way another app would (e.g. a push or a link). */
    public AppDriver start(Intent intent) {
        push(intent, -1);
        return this;
    }

    /** Runs the main looper for the given time in 100 ms steps, following what the app starts. */
    public AppDriver run(long millis) {
        for (long t = 0; t < millis; t += 100) step();
        return this;
    }

    /** Runs until the condition holds; fails after the timeout (ms). */
    public AppDriver until(BooleanSupplier condition, long timeoutMillis) {
        // The server answers in real time, so the timeout runs out only when both the looper's time and
        // the wall clock have passed it (a loaded machine answers more slowly).
        long start = System.currentTimeMillis();
        for (long t = 0; !condition.getAsBoolean(); t += 100) {
            if (t > timeoutMillis && System.currentTimeMillis() - start > timeoutMillis) {
                throw new AssertionError("condition not met after " + timeoutMillis + " ms; front: " + describe());
            }
            step();
        }
        return this;
    }

    /** Runs until an activity of the class is at the front, and returns it. */
    public <T extends Activity> T until(final Class<T> cls, long timeoutMillis) {
        until(() -> front() != null && cls.isInstance(front()), timeoutMillis);
        return cls.cast(front());
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    public void step() {
        answerAdvertisingIdBinds();
        startServices();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowLooper.idleMainLooper();
        follow();
    }

    private void follow() {
        startServices();
        if (stack.isEmpty()) return;
        ShadowActivity.IntentForResult forResult = shadowOf(stack.peek().get()).getNextStartedActivityForResult();
        if (forResult != null) {
            push(forResult.intent, forResult.requestCode);
            return;
        }
        // Finished activities leave the stack; the one under a finished top gets its result and resumes.
        boolean topGone = false, first = true;
        int requestCode = -1, resultCode = 0;
        Intent data = null, request = null;
        Iterator<ActivityController<? extends Activity>> it = stack.iterator();
        Iterator<Integer> codes = requestCodes.iterator();
        while (it.hasNext()) {
            ActivityController<? extends Activity> c = it.next();
            int code = codes.next();
            if (c.get().isFinishing()) {
                if (first) {
                    topGone = true;
                    requestCode = code;
                    request = requests.remove(c.get());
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

    private void push(Intent intent, int requestCode) {
        if (resolve(intent) == null) return;
        Activity caller = stack.isEmpty() ? null : stack.peek().get();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                ActivityController<? extends Activity> c = stack.pop();
                requestCodes.pop();
                c.pause().stop().destroy();
            }
        } else if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        Class<?> cls = resolve(intent);
        if (cls == null) return;
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls.asSubclass(Activity.class), new Intent(intent));
        requests.put(c.get(), intent);
        // An activity started for a result knows who asked (getCallingActivity), as on a device.
        if (requestCode >= 0 && caller != null) shadowOf(c.get()).setCallingActivity(caller.getComponentName());
        stack.push(c);
        requestCodes.push(requestCode);
        // Services started in onCreate are running by onStart, where activities bind to them.
        c.create();
        startServices();
        c.start().postCreate(null).resume().visible();
        show(c.get());
    }

    private void startServices() {
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) startService(service);
    }

    /**
     * One instance per service, as on a device: a start (or a bind, which Robolectric lists with the
     * starts) reaches the running instance, and one that stopped itself is destroyed and made anew. A
     * new instance answers binds with its binder for each intent that resolves to it: the plain one
     * that named it and one per action of its manifest intent filters.
     */
    private void startService(Intent intent) {
        Class<?> cls = resolve(intent);
        if (cls == null) return;
        Class<? extends Service> type = cls.asSubclass(Service.class);
        ServiceController<? extends Service> c = services.get(type.getName());
        if (c != null && shadowOf(c.get()).isStoppedBySelf()) {
            c.destroy();
            c = null;
        }
        if (c == null) {
            c = Robolectric.buildService(type, intent);
            services.put(type.getName(), c);
            c.create();
            ComponentName name = new ComponentName(app, type);
            List<Intent> binds = new ArrayList<>();
            binds.add(new Intent().setComponent(name));
            for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForService(name)) {
                for (int i = 0; i < filter.countActions(); i++) binds.add(new Intent(filter.getAction(i)).setComponent(name));
            }
            for (Intent bind : binds) shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, c.get().onBind(bind));
        }
        c.withIntent(intent).startCommand(0, services.size());
    }

    /** The component class the intent names in this app, or null when nothing here handles it. */
    private Class<?> resolve(Intent intent) {
        ComponentName cn = intent.getComponent();
        String name;
        if (cn != null) {
            name = cn.getClassName();
        } else {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null) ri = app.getPackageManager().resolveService(intent, 0);
            if (ri == null) {
                // Another app's component (a browser, the store, Play services...): not on this device.
                if (verbose && unhandled.add(intent.toString())) System.out.println("== nothing here handles " + intent);
                return null;
            }
            name = ri.activityInfo != null ? ri.activityInfo.name : ri.serviceInfo.name;
        }
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void show(Activity a) {
        if (verbose) System.out.println("== FRONT: " + a.getClass().getName() + "\n" + texts(a, "   "));
    }

    private String describe() {
        Activity a = front();
        return a == null ? "(none)" : a.getClass().getName() + " [" + texts(a, "").replace('\n', '|') + "]";
    }

    /** The texts of the visible views of the activity's window, one per line. */
    public static String texts(Activity a, String indent) {
        StringBuilder sb = new StringBuilder();
        collect(a.getWindow().getDecorView(), indent, sb);
        return sb.toString();
    }

    private static void collect(View v, String indent, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) sb.append(indent).append(t.toString().replace('\n', ' ')).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), indent, sb);
        }
    }

    /** Writes a PNG of the front window. */
    public File snapshot(File out) throws Exception {
        View root = front().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}
