/*
 * Loads the native sqs_phone_out library when the class is first used. sendBarcode holds the
 * shared nativeLock around its native call, and MainActivity.sendHostName takes the same lock
 * around addHostName.
 */
package allador.sqsamplesout;

import java.util.concurrent.locks.ReentrantLock;

public abstract class jniUtils {
    static {
        System.loadLibrary("sqs_phone_out");
    }

    public static final ReentrantLock nativeLock = new ReentrantLock();

    public static String sendBarcode(String path, String uri,
                                     String sessionId, String uid) {
        nativeLock.lock();
        try {
            return sqs_send_barcode(path, uri, sessionId, uid);
        } finally {
            nativeLock.unlock();
        }
    }

    public native static int addHostName(String path, String hostName);

    public native static String sqs_out_cancel(String path, String barcode, String uid);

    public native static String sqs_send_barcode(String path, String uri,
                                                 String sessionId, String uid);
}
