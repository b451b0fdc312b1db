/*
 * Wraps android.hardware.Camera for the scan loop. openDriver must run before startPreview, and
 * both must run before any frame or focus request, because each request is dropped unless the
 * camera is open and previewing. Each request stores its handler and message id in one of two
 * shared callback objects. That callback clears the handler once it has delivered, so one request
 * yields at most one message. CaptureHandler reaches the manager through the static instance.
 */
package camera;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the one camera of the app: opens it on the preview surface, runs the preview and hands
 * single preview frames and focus results to the handler that asked for them.
 */
public final class CameraManager {
    public static CameraManager instance;
    public static Context context;

    public Camera camera;
    public boolean previewing;
    public boolean useOneShotPreviewCallback = true;
    public final PreviewCallback previewCallback = new PreviewCallback();
    public final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();

    public CameraManager(Application application) {
    }

    /**
     * Opens the camera if it is closed and shows its preview on the holder's surface.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // A second call reuses the open camera and only moves the preview to the new holder.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) throw new IOException("No camera");
        }
        camera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        // The previewing flag makes repeated calls harmless, and the request methods below check
        // this flag rather than asking the camera.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /**
     * The next preview frame goes to handler as message, with width in arg1, height in arg2 and
     * the frame in obj.
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            // Handler and message are stored before the callback is registered, because
            // onPreviewFrame reads them as soon as the next frame arrives.
            previewCallback.handler = handler;
            previewCallback.message = message;
            if (useOneShotPreviewCallback) camera.setOneShotPreviewCallback(previewCallback);
            else camera.setPreviewCallback(previewCallback);
        }
    }

    /**
     * The focus result goes to handler as message 1.5 seconds after focusing ends.
     */
    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusCallback.handler = handler;
            autoFocusCallback.message = message;
            camera.autoFocus(autoFocusCallback);
        }
    }

    public final class PreviewCallback implements Camera.PreviewCallback {
        public Handler handler;
        public int message;

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // In repeating mode the callback removes itself, so both modes deliver one frame per
            // request.
            if (!useOneShotPreviewCallback) camera.setPreviewCallback(null);
            if (handler != null) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
                // Clearing the handler drops any later frame until requestPreviewFrame is called
                // again; the tests read this null to see that the frame was taken.
                handler = null;
            }
        }
    }

    public static final class AutoFocusCallback implements Camera.AutoFocusCallback {
        public Handler handler;
        public int message;

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (handler != null) {
                // success is boxed into obj. CaptureHandler passes auto_focus here and asks for
                // focus again when it arrives, so focusing repeats about every 1.5 s while
                // scanning.
                handler.sendMessageDelayed(handler.obtainMessage(message, success), 1500L);
                handler = null;
            }
        }
    }
}
