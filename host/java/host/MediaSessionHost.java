/*
 * Shadows MediaSession, MediaController and its TransportControls so they talk within one process.
 * Session shadows register themselves in a static list when constructed and leave it on release. A
 * controller finds its session in that list by token. Commands go to the session's own dispatch
 * methods through reflection, and reads come from the metadata and playback state the session last
 * set. When no session matches, commands are dropped and reads fall back to Robolectric's own
 * controller fields.
 */
package host;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The system's media session service, in process: a controller's transport controls and media
 * buttons reach its session's callback, and the controller reads the session's metadata and
 * playback state. (Robolectric's sessions drop controller commands and its controllers answer
 * from their own fields.)
 */
public class MediaSessionHost {

    /**
     * Live sessions in creation order, shared by all three shadows; the resetter empties it
     * between tests.
     */
    private static final List<Session> sessions = new ArrayList<>();

    /**
     * Linear search by token equality; null for a released or unknown session.
     */
    private static Session sessionOf(MediaSession.Token token) {
        for (Session session : sessions) {
            if (session.session.getSessionToken().equals(token)) return session;
        }
        return null;
    }

    /** Hands a controller's command to the session as the system does (on the session's handler). */
    private static void dispatch(MediaSession.Token token, String command, Class<?>[] types, Object... args) {
        Session session = sessionOf(token);
        if (session == null) return;
        Class<?>[] all = new Class<?>[types.length + 1];
        Object[] values = new Object[args.length + 1];
        all[0] = MediaSessionManager.RemoteUserInfo.class;
        // The caller is described as the session's own package with this process's pid and uid,
        // since controller and session share the process.
        values[0] = new MediaSessionManager.RemoteUserInfo(session.context.getPackageName(), Process.myPid(), Process.myUid());
        System.arraycopy(types, 0, all, 1, types.length);
        System.arraycopy(args, 0, values, 1, args.length);
        try {
            Method method = MediaSession.class.getDeclaredMethod(command, all);
            method.setAccessible(true);
            // An exception thrown in the callback arrives wrapped in InvocationTargetException, a
            // ReflectiveOperationException, and is rethrown as IllegalStateException.
            method.invoke(session.session, values);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        MediaSession session;
        Context context;
        MediaMetadata metadata;
        PlaybackState state;

        @Override
        @Implementation
        protected void __constructor__(Context context, String tag) {
            // The base constructor runs first, then the context is kept for dispatch's caller info
            // and the session is registered.
            super.__constructor__(context, tag);
            this.context = context;
            sessions.add(this);
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            // Kept for controllers to read, and also passed to the real method through the
            // reflector so the framework's own handling still happens.
            this.metadata = metadata;
            reflector(SessionReflector.class, session).setMetadata(metadata);
        }

        @Implementation
        protected void setPlaybackState(PlaybackState state) {
            this.state = state;
            reflector(SessionReflector.class, session).setPlaybackState(state);
        }

        @Implementation
        protected void release() {
            // After release, controllers with this token fall back to ShadowMediaController's own
            // values and their commands are dropped.
            sessions.remove(this);
            reflector(SessionReflector.class, session).release();
        }

        @Resetter
        public static void forgetSessions() {
            sessions.clear();
            ShadowMediaSession.reset();
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setMetadata(MediaMetadata metadata);

        @Direct
        void setPlaybackState(PlaybackState state);

        @Direct
        void release();
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        MediaController controller;

        @Override
        @Implementation
        protected MediaMetadata getMetadata() {
            Session session = sessionOf(controller.getSessionToken());
            // Reads what the session last set, including null, whenever a session matches the
            // token.
            return session != null ? session.metadata : super.getMetadata();
        }

        @Override
        @Implementation
        protected PlaybackState getPlaybackState() {
            Session session = sessionOf(controller.getSessionToken());
            return session != null ? session.state : super.getPlaybackState();
        }

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent event) {
            // The key event travels inside an ACTION_MEDIA_BUTTON intent, as the session's
            // dispatchMediaButton expects; true is returned even when no session takes it.
            dispatch(controller.getSessionToken(), "dispatchMediaButton", new Class<?>[]{Intent.class},
                    new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event));
            return true;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Transport {
        @RealObject
        MediaController.TransportControls controls;

        private MediaSession.Token token() {
            try {
                // The enclosing MediaController is read through the field this$0 to get the token
                // that locates the session.
                java.lang.reflect.Field outer = MediaController.TransportControls.class.getDeclaredField("this$0");
                outer.setAccessible(true);
                return ((MediaController) outer.get(controls)).getSessionToken();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected void play() {
            // Commands without arguments pass an empty type array, so the method is looked up with
            // RemoteUserInfo as its only parameter.
            dispatch(token(), "dispatchPlay", new Class<?>[0]);
        }

        @Implementation
        protected void pause() {
            dispatch(token(), "dispatchPause", new Class<?>[0]);
        }

        @Implementation
        protected void stop() {
            dispatch(token(), "dispatchStop", new Class<?>[0]);
        }

        @Implementation
        protected void skipToNext() {
            dispatch(token(), "dispatchNext", new Class<?>[0]);
        }

        @Implementation
        protected void skipToPrevious() {
            dispatch(token(), "dispatchPrevious", new Class<?>[0]);
        }

        @Implementation
        protected void playFromUri(Uri uri, Bundle extras) {
            // Both arguments are passed on unchanged; a null uri or extras reaches the session's
            // callback as null.
            dispatch(token(), "dispatchPlayFromUri", new Class<?>[]{Uri.class, Bundle.class}, uri, extras);
        }
    }
}
