package io.rtmp.camera.stream;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for the RTMP camera streaming service io.rtmp.camera.stream.CameraStreamService
 * (origin unknown; API from its caller): a bound Service whose LocalBinder hands out the
 * CameraBroadcaster. The camera and the network are devices: see CameraBroadcaster.
 */
public class CameraStreamService extends Service {

    public interface CameraCallback {
        void onCameraReady(boolean hasFlash);
    }

    public class LocalBinder extends Binder {
        public CameraBroadcaster getBroadcaster() {
            return broadcaster;
        }
    }

    private final CameraBroadcaster broadcaster = new CameraBroadcaster();
    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        broadcaster.stopStreaming();
        super.onDestroy();
    }
}
