// Stand-in for the camera feeder of the outside me.torrenor.voip media engine (native underneath, not
// available): instead of opening a camera it hands a synthetic frame of the capture size to the
// registered VideoCallback.previewImage every VoipAndroid.FRAME_MS while started.
package me.torrenor.voip;

import android.widget.RelativeLayout;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VoipVideoCapture {
    public static class CaptureParam {
        final int width;
        final int height;

        public CaptureParam(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final VoipAndroid voip;
    private volatile CaptureParam param;
    private volatile boolean front;
    private volatile VoipConfig config;
    private volatile int rotationOffset;
    private ScheduledFuture<?> capturing;
    private boolean paused;

    public VoipVideoCapture(VoipAndroid voip, CaptureParam param) {
        this.voip = voip;
        this.param = param;
    }

    /** Always 0: the stand-in has no camera that could fail to open. */
    public synchronized int start(boolean front, VoipConfig config, RelativeLayout view) {
        stop();
        this.front = front;
        this.config = config;
        capture();
        return 0;
    }

    public synchronized void stop() {
        if (capturing != null) {
            capturing.cancel(false);
            capturing = null;
        }
        paused = false;
    }

    public synchronized void pause() {
        if (capturing != null) {
            stop();
            paused = true;
        }
    }

    public synchronized void resume() {
        if (paused) {
            paused = false;
            capture();
        }
    }

    public void updateParams(CaptureParam param) {
        this.param = param;
    }

    /** Extra quarter turns added to the camera angle of each frame. */
    public void setRotationOffset(int offset) {
        rotationOffset = offset;
    }

    private void capture() {
        capturing = voip.engine.scheduleAtFixedRate(new Runnable() {
            private int frameNo;

            @Override
            public void run() {
                VoipImage image = VoipAndroid.frame(param.width, param.height, frameNo++);
                image.isFrontCamera = front;
                image.rotation = ((front ? config.videoAngle : config.videoAngleBack) + rotationOffset) % 4;
                VoipAndroid.VideoCallback callback = voip.videoCallback;
                if (callback != null) {
                    callback.previewImage(image);
                }
            }
        }, 0, VoipAndroid.FRAME_MS, TimeUnit.MILLISECONDS);
    }
}
