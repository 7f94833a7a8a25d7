/*
 * Records every service call the app makes to the system in one shared queue. Robolectric shadows
 * of the context and of Service add a Call for each start, bind, unbind and stopSelf, and the
 * queue is drained in order with next() and pending(). Starts, unbinds and stopSelf still run
 * Robolectric's own handling first. Binds that resolve to this app's package are only recorded and
 * reported as successful. The context shadow's resetter empties the queue between tests.
 */
package host;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowService;

/**
 * The app's calls to the system about its own services (start, bind, unbind, a service's stopSelf),
 * kept in the order it made them, from whichever thread: AppDriver answers them as the system does. A
 * bind is not a start: it creates the service only when asked to, and its connection gets the binder the
 * service returns from onBind. Binds to another app's services stay with Robolectric.
 */
public class ServiceCalls {

    enum Kind { START, BIND, UNBIND, STOP_SELF }

    /**
     * One recorded call; which fields are set depends on kind. START carries a copy of the intent.
     * BIND adds the connection, the flags and, for the executor overload, the executor. UNBIND has
     * only the connection, and STOP_SELF only the service and startId.
     */
    static final class Call {
        final Kind kind;
        final Intent intent;
        final ServiceConnection connection;
        final int flags;
        final Executor executor;
        final Service service;
        /** The start id a stopSelf names; -1 for stopSelf(), which always stops. */
        final int startId;

        /**
         * Used for context calls, which name no service, so service stays null and startId 0.
         */
        Call(Kind kind, Intent intent, ServiceConnection connection, int flags, Executor executor) {
            this(kind, intent, connection, flags, executor, null, 0);
        }

        Call(Kind kind, Intent intent, ServiceConnection connection, int flags, Executor executor, Service service, int startId) {
            this.kind = kind;
            this.intent = intent;
            this.connection = connection;
            this.flags = flags;
            this.executor = executor;
            this.service = service;
            this.startId = startId;
        }
    }

    /**
     * Shared by both shadows. A ConcurrentLinkedQueue lets calls be added from any thread while
     * another thread polls, and it hands them out first in, first out.
     */
    private static final Queue<Call> calls = new ConcurrentLinkedQueue<>();

    /**
     * Removes and returns the oldest call, or null when none is waiting.
     */
    static Call next() {
        return calls.poll();
    }

    static boolean pending() {
        return !calls.isEmpty();
    }

    /** Whether a service of this app handles the intent. */
    static boolean ours(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // An explicit component decides by its package alone. Otherwise the package manager picks
        // the service, and an intent it cannot resolve counts as not ours.
        if (intent.getComponent() != null) return app.getPackageName().equals(intent.getComponent().getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        return info != null && app.getPackageName().equals(info.serviceInfo.packageName);
    }

    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class Context extends ShadowContextImpl {

        @Override
        @Implementation
        protected ComponentName startService(Intent service) {
            ComponentName name = super.startService(service);
            // The intent is copied, so later changes the app makes to its own Intent do not alter
            // the record. Every start is recorded, whatever package it names.
            calls.add(new Call(Kind.START, new Intent(service), null, 0, null));
            return name;
        }

        @Override
        @Implementation
        protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
            if (!ours(service)) return super.bindService(service, connection, flags);
            // Not passed to Robolectric: returning true tells the app the bind went ahead, and
            // nothing here calls the connection back.
            calls.add(new Call(Kind.BIND, new Intent(service), connection, flags, null));
            return true;
        }

        @Override
        @Implementation
        protected boolean bindService(Intent service, int flags, Executor executor, ServiceConnection connection) {
            if (!ours(service)) return super.bindService(service, flags, executor, connection);
            calls.add(new Call(Kind.BIND, new Intent(service), connection, flags, executor));
            return true;
        }

        @Override
        @Implementation
        protected void unbindService(ServiceConnection connection) {
            // Robolectric's unbind runs for every connection, and the unbind is then queued as
            // well.
            super.unbindService(connection);
            calls.add(new Call(Kind.UNBIND, null, connection, 0, null));
        }

        /**
         * Robolectric runs this when it resets shadow state, so calls left over from one test are
         * not seen by the next.
         */
        @Resetter
        public static void forgetCalls() {
            calls.clear();
        }
    }

    /** A service's stopSelf: on a device it tells the system the start id it has handled. */
    @Implements(Service.class)
    public static class Self extends ShadowService {
        @RealObject
        Service service;

        @Override
        @Implementation
        protected void stopSelf() {
            super.stopSelf();
            calls.add(new Call(Kind.STOP_SELF, null, null, 0, null, service, -1));
        }

        @Override
        @Implementation
        protected void stopSelf(int startId) {
            super.stopSelf(startId);
            calls.add(new Call(Kind.STOP_SELF, null, null, 0, null, service, startId));
        }
    }

    /** An IntentService stops itself from its worker thread (Robolectric's own shadow of it adds nothing the app uses). */
    @Implements(IntentService.class)
    public static class Worker extends Self {
    }
}
