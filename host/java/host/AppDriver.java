/*
 * Plays the Android system's part for one app under Robolectric, all on the main looper's thread.
 * run, until and step call runTasks, which runs looper tasks one at a time. Whenever asked() finds
 * an unanswered request (a pending ServiceCalls entry, an activity started, or a finishing
 * activity), runTasks posts a marker, so follow() runs behind the tasks already queued. follow()
 * repeats until nothing changes: it answers service calls through answer, create, connect and
 * destroy, pushes started activities, and closes finished ones through closeFinished and end. The
 * activity stack (front first) and the services map keyed by class name are the state these steps
 * share.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Plays the system's part for the app under Robolectric: starts the launcher activity from the manifest,
 * drives every activity and service the app starts through its life cycle, delivers results to the
 * activity that asked, and closes finished activities. The host (AppHost) and the tests use it; it creates
 * none of the app's classes itself, only the components the app's intents name. Tests and the start
 * run under HostRunner, which installs the manifest's content providers as the system does.
 */
public class AppDriver {

    /** An activity of the task: its controller, the intent as the app sent it, and who asked for its result. */
    private static final class Record {
        /**
         * CREATED also marks an activity that finished inside onCreate, and one that end has
         * destroyed, since end resets the state to it.
         */
        static final int CREATED = 0, RESUMED = 1, PAUSED = 2, STOPPED = 3;
        final ActivityController<? extends Activity> controller;
        /** The intent untouched (building the activity names the component in its copy): results are matched on it. */
        final Intent request;
        /**
         * The record that was in front when the start was asked for, or null for starts from
         * outside; a negative requestCode (start passes -1) means no result is delivered.
         */
        final Record caller;
        final int requestCode;
        /** Results of the activities it started, delivered when it comes back to the front. */
        final List<Object[]> results = new ArrayList<>();
        int state = CREATED;

        Record(ActivityController<? extends Activity> controller, Intent request, Record caller, int requestCode) {
            this.controller = controller;
            this.request = request;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /** A running service: its latest start id, whether it is started, the binders it gave and its connections. */
    private static final class Running {
        final ServiceController<? extends Service> controller;
        /**
         * Keyed by FilterComparison, which ignores extras, so two binds whose intents differ only
         * in extras share one onBind result.
         */
        final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
        final List<ServiceConnection> connections = new ArrayList<>();
        /**
         * Incremented on every START, so the first start gets id 1; stopSelf(startId) is compared
         * with it.
         */
        int lastStartId;
        boolean started;

        Running(ServiceController<? extends Service> controller) {
            this.controller = controller;
        }
    }

    /**
     * Used only through push and peek, so the first element is the front activity and iteration
     * runs from the front down.
     */
    private final Deque<Record> stack = new ArrayDeque<>();
    private final Map<String, Running> services = new HashMap<>();
    /** Binds without BIND_AUTO_CREATE to a service that is not running: answered when it is created. */
    private final List<ServiceCalls.Call> waiting = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Intent strings already reported, so verbose output names each unhandled intent once.
     */
    private final java.util.Set<String> unhandled = new java.util.HashSet<>();
    /** The system's answer to what the app asked is queued behind the app's own tasks, as on a device. */
    private boolean answerQueued, answerDue;
    /** Prints each activity that comes to the front with its visible texts. */
    public boolean verbose;

    /**
     * The install-time permissions the manifest asks for, which a device grants when the app is installed.
     * Each run is a new process: the support library's local broadcasts start without the receivers an
     * earlier run in this JVM left registered (its activities are never destroyed).
     */
    public AppDriver() {
        // These four are granted up front so the app's permission checks pass without any prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.WAKE_LOCK, android.Manifest.permission.FOREGROUND_SERVICE);
        try {
            // Clears the static singleton by reflection, so the next getInstance builds a fresh
            // manager; if the field is missing, construction fails with IllegalStateException.
            java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Play services is not installed: binding to its advertising-id service fails, as on such a device
        // (otherwise the Facebook SDK's worker waits for it forever, and the shared AsyncTask pool runs dry).
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Answers connections made before this constructor ran; step repeats the call for ones
        // made later.
        answerAdvertisingIdBinds();
    }

    /**
     * Identity-based, so each connection is answered once even though step calls
     * answerAdvertisingIdBinds on every pass.
     */
    private final java.util.Set<Object> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** The binds the SDK made while the app was created, before the driver could refuse them, get an empty answer. */
    private void answerAdvertisingIdBinds() {
        // Read through a reflective call on the shadow application; the list is copied before the
        // loop because onServiceConnected may bind or unbind and change it.
        List<android.content.ServiceConnection> bound =
                org.robolectric.util.ReflectionHelpers.callInstanceMethod(shadowOf(app), "getBoundServiceConnections");
        for (android.content.ServiceConnection c : new ArrayList<>(bound)) {
            // Recognised by the suffix of the connection's class name; add returns false for a
            // connection already answered.
            if (c.getClass().getName().endsWith("GoogleAdServiceConnection") && answered.add(c)) {
                c.onServiceConnected(new ComponentName("com.google.android.gms", "AdvertisingIdService"), new android.os.Binder());
            }
        }
    }

    /** Starts the MAIN/LAUNCHER activity of the manifest. */
    public AppDriver launch() {
        // setPackage limits the query to this app; if several activities match, the first is used.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
        // The component is set explicitly so resolve takes the class name directly.
        main.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
        return start(main);
    }

    /** Starts an activity the way another app would (e.g. a push or a link). */
    public AppDriver start(Intent intent) {
        push(intent, -1, null);
        return this;
    }

    /** Runs the main looper for the given time in 100 ms steps, following what the app starts. */
    public AppDriver run(long millis) {
        // Steps at t = 0, 100, 200 for run(250): three steps, 300 ms of looper time; run(0) does
        // nothing.
        for (long t = 0; t < millis; t += 100) step();
        return this;
    }

    /** Runs until the condition holds; fails after the timeout (ms). */
    public AppDriver until(BooleanSupplier condition, long timeoutMillis) {
        // The server answers in real time, so the timeout runs out only when both the looper's time and
        // the wall clock have passed it (a loaded machine answers more slowly).
        long start = System.currentTimeMillis();
        // The condition is checked before each step, so a condition that already holds costs no
        // step.
        for (long t = 0; !condition.getAsBoolean(); t += 100) {
            // With a 5000 ms timeout, looper time passes it at t = 5100, but each step also sleeps
            // 10 ms of wall time, so in practice the wall-clock test decides.
            if (t > timeoutMillis && System.currentTimeMillis() - start > timeoutMillis) {
                throw new AssertionError("condition not met after " + timeoutMillis + " ms; front: " + describe());
            }
            step();
        }
        return this;
    }

    /** Runs until an activity of the class is at the front, and returns it. */
    public <T extends Activity> T until(final Class<T> cls, long timeoutMillis) {
        // front() is checked for null first, because isInstance(null) would be false anyway but
        // cast needs an activity to return.
        until(() -> front() != null && cls.isInstance(front()), timeoutMillis);
        return cls.cast(front());
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.peek().activity();
    }

    /** Runs the main looper for 100 ms of its time, then what reached it meanwhile from other threads (the server). */
    public void step() {
        answerAdvertisingIdBinds();
        // The first pass advances the looper clock by up to 100 ms; the sleep lets other threads
        // post; the second pass runs only what is already due, without advancing the clock.
        runTasks(SystemClock.uptimeMillis() + 100);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        runTasks(SystemClock.uptimeMillis());
    }

    /**
     * Runs the main looper's tasks due by the given time one at a time, advancing its clock. After a task
     * that asked the system for something (an activity started or finished, a service started, bound or
     * stopped), the system's answer is queued behind the tasks already there, and given when it is reached.
     */
    private void runTasks(long end) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            // Posting a marker puts the answer behind every task already queued; answerQueued
            // keeps a second marker from being posted while one waits.
            if (!answerQueued && asked()) {
                answerQueued = true;
                main.post(() -> {
                    answerQueued = false;
                    answerDue = true;
                });
            }
            // follow() runs here rather than inside the posted runnable, then the loop re-checks
            // asked() because follow may trigger new requests.
            if (answerDue) {
                answerDue = false;
                follow();
                continue;
            }
            if (!looper.isIdle()) {
                looper.runOneTask();
                continue;
            }
            // getNextScheduledTaskTime gives 0 when nothing is scheduled. With now 1000 and end
            // 1100, a task at 1040 advances the clock by 40 and is run on the next pass; a task at
            // 1300 advances it to 1100, and the next pass returns.
            long now = SystemClock.uptimeMillis(), next = looper.getNextScheduledTaskTime().toMillis();
            long to = next == 0 || next > end ? end : next;
            if (to <= now) return;
            ShadowSystemClock.advanceBy(Duration.ofMillis(to - now));
        }
    }

    /** Whether the app has asked the system for something it has not answered yet. */
    private boolean asked() {
        // peek does not consume the started activity; follow takes it with
        // getNextStartedActivityForResult.
        if (ServiceCalls.pending() || shadowOf(app).peekNextStartedActivityForResult() != null) return true;
        for (Record r : stack) {
            if (r.activity().isFinishing()) return true;
        }
        return false;
    }

    /** The system's part: answers the service calls, starts the activities asked for and closes the finished ones. */
    private void follow() {
        // Repeats because answering a call or creating an activity can make new requests at once,
        // such as a service started from onCreate.
        for (boolean changed = true; changed; ) {
            changed = false;
            ServiceCalls.Call call;
            while ((call = ServiceCalls.next()) != null) {
                answer(call);
                changed = true;
            }
            // Activities come up in the order the app started them (Robolectric hands out the latest first);
            // the one in front when they were asked for is their caller.
            Deque<ShadowActivity.IntentForResult> started = new ArrayDeque<>();
            ShadowActivity.IntentForResult forResult;
            while ((forResult = shadowOf(app).getNextStartedActivityForResult()) != null) started.push(forResult);
            // Taken once before any push, so every activity in one batch gets the same caller, the
            // front before the batch.
            Record caller = stack.peek();
            for (ShadowActivity.IntentForResult next : started) {
                push(next.intent, next.requestCode, caller);
                changed = true;
            }
            changed |= closeFinished();
        }
    }

    /**
     * The activity comes to the front: the one in front pauses, the new one is created, started and resumed,
     * then the one it covers stops. NEW_TASK with CLEAR_TASK closes the task's activities; CLEAR_TOP those
     * from a running instance of the activity up.
     */
    private void push(Intent intent, int requestCode, Record caller) {
        // An intent nothing in this app handles is dropped without effect.
        Class<?> cls = resolve(intent);
        if (cls == null) return;
        List<Record> cleared = new ArrayList<>();
        int flags = intent.getFlags();
        // Both flags are needed; NEW_TASK alone leaves the stack as it is.
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            cleared.addAll(stack);
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // Front-to-bottom order finds the topmost instance. With stack [C, B, A] and CLEAR_TOP
            // to A, cleared becomes C, B, A, and a new A is created in their place.
            for (Record r : stack) {
                if (r.activity().getClass() == cls && !r.activity().isFinishing()) {
                    for (Record above : stack) {
                        cleared.add(above);
                        if (above == r) break;
                    }
                    break;
                }
            }
        }
        Record top = stack.peek();
        if (top != null && top.state == Record.RESUMED) {
            top.controller.pause();
            top.state = Record.PAUSED;
        }
        // The cleared records leave the stack before the new one is pushed, but are destroyed only
        // after it has resumed.
        stack.removeAll(cleared);
        // The controller gets a copy, so the record keeps the intent as the app sent it.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls.asSubclass(Activity.class), new Intent(intent));
        Record record = new Record(c, intent, caller, requestCode);
        // An activity started for a result knows who asked (getCallingActivity), as on a device.
        if (requestCode >= 0 && caller != null) shadowOf(c.get()).setCallingActivity(caller.activity().getComponentName());
        stack.push(record);
        // If the activity finishes in onCreate, its record stays CREATED on the stack and the old
        // top stays paused; the next follow pass removes it and resumes the old top without
        // onRestart, since it never stopped.
        c.create();
        // One that finishes in onCreate is destroyed without being started.
        if (!c.get().isFinishing()) {
            c.start().postCreate(null).resume().visible();
            record.state = Record.RESUMED;
            show(c.get());
            // The covered activity stops only if it was not cleared and was paused above; cleared
            // ones are left for end.
            if (top != null && !cleared.contains(top) && top.state == Record.PAUSED) {
                top.controller.stop();
                top.state = Record.STOPPED;
            }
        }
        for (Record r : cleared) end(r);
    }

    /**
     * Finished activities leave the task; a result goes to the activity that asked for it, which gets it
     * when it is back in front (after onStart, before onResume). The one under a finished front resumes.
     */
    private boolean closeFinished() {
        List<Record> gone = new ArrayList<>();
        for (Record r : stack) {
            if (r.activity().isFinishing()) gone.add(r);
        }
        if (gone.isEmpty()) return false;
        for (Record r : gone) {
            // A result is kept only for a caller still on the stack that is not finishing itself;
            // external starts have no caller and get none.
            if (r.requestCode >= 0 && r.caller != null && stack.contains(r.caller) && !gone.contains(r.caller)) {
                // Result code and intent are read from the shadow now, before end destroys the
                // activity.
                r.caller.results.add(new Object[]{r.request, shadowOf(r.activity()).getResultCode(), shadowOf(r.activity()).getResultIntent()});
            }
        }
        Record top = stack.peek();
        // The front is paused only if it is among those leaving; a finishing activity further down
        // is already paused or stopped.
        if (gone.contains(top) && top.state == Record.RESUMED) {
            top.controller.pause();
            top.state = Record.PAUSED;
        }
        stack.removeAll(gone);
        Record front = stack.peek();
        // A stopped front is restarted before its results arrive. For example, A starts B with
        // code 7 and B finishes with RESULT_OK: A is restarted, receives (request, RESULT_OK,
        // data), then resumes.
        if (front != null && front.state != Record.RESUMED) {
            if (front.state == Record.STOPPED) front.controller.restart();
            for (Object[] result : front.results) shadowOf(front.activity()).receiveResult((Intent) result[0], (Integer) result[1], (Intent) result[2]);
            front.results.clear();
            front.controller.resume();
            front.state = Record.RESUMED;
            show(front.activity());
        }
        // Departing activities are destroyed after the new front has resumed.
        for (Record r : gone) end(r);
        return true;
    }

    /** Destroys an activity that left the task, taking it through the steps it has not had. */
    private void end(Record r) {
        // RESUMED goes through pause, stop and destroy; PAUSED through stop and destroy; STOPPED
        // or CREATED only through destroy.
        if (r.state == Record.RESUMED) r.controller.pause();
        if (r.state == Record.RESUMED || r.state == Record.PAUSED) r.controller.stop();
        r.controller.destroy();
        r.state = Record.CREATED;
    }

    /**
     * One instance per service, as on a device. A start creates it if it is not running and reaches it
     * with the next start id; a bind creates it only with BIND_AUTO_CREATE, and its connection gets the
     * binder the service gave for that intent (onBind once per intent); a service that is neither started
     * nor bound any more is destroyed.
     */
    private void answer(ServiceCalls.Call call) {
        if (call.kind == ServiceCalls.Kind.STOP_SELF) {
            // stopSelf(startId) stops a started service only when no later start has been asked for
            // (stopSelf() always); a stopped service still bound lives on until its last client unbinds.
            Running s = services.get(call.service.getClass().getName());
            // Ignored when the service is not running, when the caller is an earlier instance, or
            // when the start id is stale: with lastStartId 3, stopSelf(2) is ignored and
            // stopSelf(3) stops it; a negative id stops regardless.
            if (s == null || s.controller.get() != call.service || (call.startId >= 0 && call.startId != s.lastStartId)) return;
            s.started = false;
            if (s.connections.isEmpty()) destroy(s);
            return;
        }
        if (call.kind == ServiceCalls.Kind.UNBIND) {
            // A bind still waiting for its service to be created is simply dropped.
            waiting.removeIf(w -> w.connection == call.connection);
            // Iterates over a copy because destroy removes entries from services.
            for (Running s : new ArrayList<>(services.values())) {
                // remove is true only for the service this connection was on; onUnbind runs once
                // per bound intent when the last client leaves, and clearing binders makes a later
                // bind call onBind again.
                if (s.connections.remove(call.connection) && s.connections.isEmpty()) {
                    for (Intent.FilterComparison bound : s.binders.keySet()) s.controller.get().onUnbind(bound.getIntent());
                    s.binders.clear();
                    if (!s.started) destroy(s);
                }
            }
            return;
        }
        Class<?> cls = resolve(call.intent);
        if (cls == null) return;
        Running s = services.get(cls.getName());
        if (call.kind == ServiceCalls.Kind.START) {
            if (s == null) s = create(cls.asSubclass(Service.class), call.intent);
            s.started = true;
            // Start flags are 0; the pre-increment gives the first start id 1, the next 2, and so
            // on.
            s.controller.withIntent(call.intent).startCommand(0, ++s.lastStartId);
        } else if (s != null || (call.flags & Context.BIND_AUTO_CREATE) != 0) {
            connect(s != null ? s : create(cls.asSubclass(Service.class), call.intent), call);
        } else {
            waiting.add(call);
        }
    }

    private Running create(Class<? extends Service> type, Intent intent) {
        // The service is built with the intent of the call that first needed it and registered
        // before onCreate runs.
        Running s = new Running(Robolectric.buildService(type, intent));
        services.put(type.getName(), s);
        s.controller.create();
        // Binds that were waiting for this class are connected now and leave the waiting list.
        for (Iterator<ServiceCalls.Call> it = waiting.iterator(); it.hasNext(); ) {
            ServiceCalls.Call bind = it.next();
            if (type.equals(resolve(bind.intent))) {
                it.remove();
                connect(s, bind);
            }
        }
        return s;
    }

    /** The connection hears of the binder on the main thread (or its executor); a null binder is a null binding. */
    private void connect(Running s, ServiceCalls.Call bind) {
        s.connections.add(bind.connection);
        Intent.FilterComparison key = new Intent.FilterComparison(bind.intent);
        // onBind runs only for an intent key not yet seen on this service; later binds with an
        // equal intent reuse its binder.
        if (!s.binders.containsKey(key)) s.binders.put(key, s.controller.get().onBind(bind.intent));
        final IBinder binder = s.binders.get(key);
        final ComponentName name = new ComponentName(app, s.controller.get().getClass());
        Runnable connected = () -> {
            if (binder != null) {
                bind.connection.onServiceConnected(name, binder);
            } else {
                bind.connection.onNullBinding(name);
            }
        };
        // The callback always runs later, never inside follow(): on the bind's executor, or posted
        // to the main looper.
        if (bind.executor != null) {
            bind.executor.execute(connected);
        } else {
            main.post(connected);
        }
    }

    private void destroy(Running s) {
        // Removed by class name, the same key create used.
        services.remove(s.controller.get().getClass().getName());
        s.controller.destroy();
    }

    /** The component class the intent names in this app, or null when nothing here handles it. */
    private Class<?> resolve(Intent intent) {
        // An explicit component wins; otherwise activity resolution is tried before service
        // resolution.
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
            // A name the manifest resolves to but the class path lacks fails with
            // IllegalStateException.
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
        // The front's texts are joined with '|' so the failure message stays on one line.
        return a == null ? "(none)" : a.getClass().getName() + " [" + texts(a, "").replace('\n', '|') + "]";
    }

    /** The texts of the visible views of the activity's window, one per line. */
    public static String texts(Activity a, String indent) {
        StringBuilder sb = new StringBuilder();
        collect(a.getWindow().getDecorView(), indent, sb);
        return sb.toString();
    }

    private static void collect(View v, String indent, StringBuilder sb) {
        // An invisible view hides its whole subtree, since its children are never visited.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Only non-empty texts are kept, and line breaks inside a text become spaces, so each
            // text takes exactly one output line.
            if (t != null && t.length() > 0) sb.append(indent).append(t.toString().replace('\n', ' ')).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), indent, sb);
        }
    }

    /** Writes a PNG of the front window. */
    public File snapshot(File out) throws Exception {
        // Needs an activity in front; front() returns null otherwise.
        View root = front().getWindow().getDecorView();
        // Each side is at least 1 because createBitmap rejects zero sizes, so a window never laid
        // out still gives a 1x1 image.
        Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}
