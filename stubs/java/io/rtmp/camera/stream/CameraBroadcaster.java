package io.rtmp.camera.stream;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the RTMP camera broadcaster io.rtmp.camera.stream.CameraBroadcaster (origin
 * unknown; API from its caller). No camera is opened and nothing is sent over the network here:
 * once enabled with a camera selected, it reports the camera ready (without a flash) to its
 * callback on the main thread, and it counts as streaming from a successful startStreaming (an
 * rtmp:// or rtmps:// URL while enabled) until stopStreaming or pause.
 */
public class CameraBroadcaster {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GLSurfaceView preview;
    private CameraStreamService.CameraCallback cameraCallback;
    private boolean enabled;
    private int cameraId = -1;
    private volatile boolean streaming;

    CameraBroadcaster() {
    }

    /** Draws the preview through its renderer, as the library does; with no camera it draws nothing. */
    public void attachPreview(Context context, GLSurfaceView preview) {
        this.preview = preview;
        preview.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            streaming = false;
        }
        reportCameraReady();
    }

    public void selectCamera(int cameraId) {
        this.cameraId = cameraId;
        reportCameraReady();
    }

    /** Switches between the front (1) and back (0) camera. */
    public void switchCamera() {
        selectCamera(cameraId == 1 ? 0 : 1);
    }

    public void setCameraCallback(CameraStreamService.CameraCallback callback) {
        this.cameraCallback = callback;
        reportCameraReady();
    }

    /** The picture is not rotated here (there is no camera picture). */
    public void updateOrientation() {
    }

    /** There is no flash to turn on. */
    public void setFlashEnabled(boolean enabled) {
    }

    /** Blocks as a connect would; true when the stream is considered live. */
    public boolean startStreaming(String url) {
        if (!enabled || url == null || !(url.startsWith("rtmp://") || url.startsWith("rtmps://"))) {
            return false;
        }
        streaming = true;
        return true;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void pause() {
        streaming = false;
    }

    public void stopStreaming() {
        streaming = false;
    }

    private void reportCameraReady() {
        final CameraStreamService.CameraCallback callback = cameraCallback;
        if (!enabled || cameraId < 0 || callback == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraCallback == callback) callback.onCameraReady(false);
            }
        });
    }
}
