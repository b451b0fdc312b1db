/*
 * Owns a MultiFormatReader and a Looper thread. CaptureHandler waits on handlerInitLatch and then
 * routes frames here as decode messages carrying width, height and bytes. Each frame is answered
 * with exactly one message back to CaptureHandler. The reader's hints are fixed at construction.
 */
package decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import allador.sqsamplesout.R;

/**
 * Decodes preview frames on its own Looper: "decode" takes a frame, "quit" ends the thread.
 */
public final class DecodeThread extends Thread {
    public final CaptureHandler captureHandler;
    public final MultiFormatReader reader = new MultiFormatReader();
    public final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    public Handler handler;

    public DecodeThread(CaptureHandler captureHandler, Collection<BarcodeFormat> formats, String characterSet) {
        this.captureHandler = captureHandler;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // A null collection or character set leaves that hint out, so the reader falls back to its
        // own defaults for formats and charset.
        if (formats != null) hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (characterSet != null) hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        reader.setHints(hints);
    }

    @Override
    public void run() {
        // prepare must come before the Handler is built, since the Handler binds to this thread's
        // Looper.
        Looper.prepare();
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                } else if (message.what == R.id.quit) {
                    Looper.myLooper().quit();
                }
            }
        };
        // Counting down after the handler field is set releases CaptureHandler's constructor with
        // a usable handler.
        handlerInitLatch.countDown();
        Looper.loop();
    }

    /**
     * Decodes the luminance plane of a whole YUV preview frame and answers decode_succeeded with
     * the Result, or decode_failed.
     */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The crop covers the whole frame from 0,0; for 640 by 480 it reads the first 307200
            // bytes, which form the luminance plane.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException ex) {
            // no barcode in this frame
        } finally {
            // reset runs even when decoding fails, clearing the state that decodeWithState keeps
            // between calls.
            reader.reset();
        }
        if (result != null) {
            Message.obtain(captureHandler, R.id.decode_succeeded, result).sendToTarget();
        } else {
            Message.obtain(captureHandler, R.id.decode_failed).sendToTarget();
        }
    }
}
