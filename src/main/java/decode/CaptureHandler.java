/*
 * Drives one scan cycle after another on the main looper. restartPreviewAndDecode sends the next
 * frame to DecodeThread's handler, and the result comes back here as decode_succeeded or
 * decode_failed. state is PREVIEW while a frame is sought and SUCCESS from a decode until the
 * one-second restart; DONE blocks restarts. Focus requests repeat only during PREVIEW.
 */
package decode;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Collection;

import allador.sqsamplesout.MainActivity;
import allador.sqsamplesout.R;
import camera.CameraManager;

/**
 * Runs the scan loop on the UI thread: asks for a preview frame, lets DecodeThread decode it and
 * hands each decoded text to MainActivity through the app's "Decode" broadcast.
 */
public final class CaptureHandler extends Handler {
    public static final int PREVIEW = 1;
    public static final int SUCCESS = 2;
    public static final int DONE = 3;

    public final MainActivity activity;
    public final DecodeThread decodeThread;
    public int state;

    public CaptureHandler(MainActivity activity, Collection<BarcodeFormat> formats, String characterSet) {
        // Binding to the main looper makes handleMessage, and so every state change here, run on
        // the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new DecodeThread(this, formats, characterSet);
        decodeThread.start();
        try {
            // restartPreviewAndDecode passes decodeThread.handler on, and the thread sets that
            // handler only once its Looper is ready; waiting here keeps it from being null.
            decodeThread.handlerInitLatch.await();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.auto_focus) {
            // Each focus result asks for focus again with the same id, forming a loop that stops
            // once state leaves PREVIEW.
            if (state == PREVIEW) CameraManager.instance.requestAutoFocus(this, R.id.auto_focus);
        } else if (message.what == R.id.restart_preview) {
            if (state != DONE) restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            state = SUCCESS;
            Result result = (Result) message.obj;
            Intent intent = new Intent("AllaDorOutMSG");
            intent.putExtra("Type", "Decode");
            intent.putExtra("Barcode", result.getText());
            intent.putExtra("BarcodeType", result.getBarcodeFormat().toString());
            activity.sendBroadcast(intent);
            // The next item is scanned after a second, so the same barcode is not sent twice at once.
            sendEmptyMessageDelayed(R.id.restart_preview, 1000L);
        } else if (message.what == R.id.decode_failed) {
            // A frame without a barcode is retried at once, with no delay.
            restartPreviewAndDecode();
        }
    }

    private void restartPreviewAndDecode() {
        state = PREVIEW;
        CameraManager.instance.startPreview();
        CameraManager.instance.requestPreviewFrame(decodeThread.handler, R.id.decode);
    }
}
