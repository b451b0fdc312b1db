/*
 * Drives the app end to end under Robolectric and supplies the helpers that MainActivityTest
 * reuses. launch builds the activity, feeds its surface callbacks and idles until the connect
 * dialog closes. scan pushes a frame from frame() through the camera's preview callback, polls the
 * main looper through idle until CaptureHandler reports SUCCESS, then advances it a second for the
 * restart. start runs launch and then one scan per text, printing the screen around each.
 */
package allador.sqsamplesout;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import camera.CameraManager;
import decode.CaptureHandler;

/**
 * The app's start under Robolectric, which does the device's part: plays the beep, builds
 * MainActivity, hands it the preview surface and shows each text of -Dscan (comma separated) to
 * the camera as a QR code, then prints the screen. Run: mvn -q test -Dtest=AppStart -Dscan=link:PC01,A001
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Frame size that frame lays its buffer out with, also used by MainActivityTest for its blank
     * frame.
     */
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    @Test
    public void start() throws Exception {
        MainActivity activity = launch().get();
        print(activity);
        // An unset property gives one empty string, which the check below skips; link:PC01,A001
        // scans two codes in that order.
        for (String text : System.getProperty("scan", "").split(",")) {
            if (text.isEmpty()) continue;
            scan(activity, text);
            System.out.println("scanned " + text);
            print(activity);
        }
    }

    /**
     * Builds MainActivity as the device would, gives it its preview surface and waits for the
     * connect dialog to close.
     */
    public static ActivityController<MainActivity> launch() throws InterruptedException {
        // The beep's MediaPlayer needs media info for its source under Robolectric; this gives
        // every source a 200 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        MainActivity activity = controller.get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Robolectric creates no real surface, so the activity's own holder callbacks are told by
        // hand that the surface exists.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        while (activity.progressDialog.isShowing()) idle();
        return controller;
    }

    /**
     * Shows text to the camera as the next preview frame and runs the loopers until the decoded
     * text is handled and the next frame is asked for.
     */
    public static void scan(MainActivity activity, String text) throws Exception {
        // This calls the callback that requestPreviewFrame registered, which posts the frame to
        // DecodeThread.
        shadowOf(CameraManager.instance.camera).invokePreviewCallback(frame(text));
        long deadline = System.currentTimeMillis() + 10000;
        while (activity.captureHandler.state != CaptureHandler.SUCCESS && System.currentTimeMillis() < deadline) idle();
        // Advancing the main looper one second runs the restart_preview that CaptureHandler posted
        // with a 1000 ms delay, so the next frame is asked for.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * A preview frame (YUV, luminance first) with text drawn as a QR code in its middle.
     */
    public static byte[] frame(String text) throws WriterException {
        // 640*480*3/2 = 460800 bytes: 307200 luminance bytes, then the chroma.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        // The returned matrix can be larger than 300, so its size is read back from code.
        BitMatrix code = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // For a 300 by 300 code, left = (640-300)/2 = 170 and top = (480-300)/2 = 90.
        int left = (WIDTH - code.getWidth()) / 2, top = (HEIGHT - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Only the luminance plane is written; dark modules become 0 on the white 255
                // background.
                if (code.get(x, y)) frame[(top + y) * WIDTH + left + x] = 0;
            }
        }
        return frame;
    }

    public static void idle() throws InterruptedException {
        // The pause gives DecodeThread time to post its reply before the main looper runs whatever
        // is due.
        Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(MainActivity activity) {
        System.out.println(text(activity.sidText) + " | state: " + text(activity.stateText)
                + " | result: " + text(activity.resultText) + " | message: " + text(activity.messageText)
                + " | toast: " + ShadowToast.getTextOfLatestToast()
                + " | undo " + (activity.btnUndo.isEnabled() ? "on" : "off")
                + ", redo " + (activity.btnRedo.isEnabled() ? "on" : "off"));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
