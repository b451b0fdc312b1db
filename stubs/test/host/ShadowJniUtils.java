package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import allador.sqsamplesout.jniUtils;

/**
 * Stand-in for the native library sqs_phone_out and the host computer behind it, registered as a
 * Robolectric shadow in robolectric.properties: no library is loaded, and the native methods keep
 * the host's books here. "link:NAME" or "login:NAME" links the host NAME; any other text takes
 * that barcode out; a cancel puts it back. After every call out.txt in path lists the barcodes
 * that are out ("barcode TAB uid"), headed by "Error: reason" after a refusal, whose reason also
 * goes to out.err.txt in GB2312.
 */
@Implements(jniUtils.class)
public class ShadowJniUtils {
    private static String linkedHost;
    private static final Map<String, String> barcodesOut = new LinkedHashMap<>();

    /**
     * Runs instead of jniUtils' static initializer: loads no library and sets the lock.
     */
    @Implementation
    protected static void __staticInitializer__() {
        ReflectionHelpers.setStaticField(jniUtils.class, "nativeLock", new ReentrantLock());
    }

    @Implementation
    protected static synchronized int addHostName(String path, String hostName) {
        write(new File(path, "host.txt"), hostName, StandardCharsets.UTF_8);
        return 0;
    }

    @Implementation
    protected static synchronized String sqs_send_barcode(String path, String uri, String sessionId, String uid) {
        String reason = null;
        if (uri.startsWith("link:") || uri.startsWith("login:")) {
            String name = uri.substring(uri.indexOf(':') + 1);
            if (name.isEmpty()) reason = "主机名为空";
            else linkedHost = name;
        } else if (linkedHost == null) {
            reason = "未连接主机";
        } else if (barcodesOut.containsKey(uri)) {
            reason = "条码已取出: " + uri;
        } else {
            barcodesOut.put(uri, uid);
        }
        return answer(path, reason);
    }

    @Implementation
    protected static synchronized String sqs_out_cancel(String path, String barcode, String uid) {
        return answer(path, barcodesOut.remove(barcode) != null ? null : "条码未取出: " + barcode);
    }

    /**
     * Forgets the linked host and the barcodes out, as a new host would.
     */
    public static synchronized void reset() {
        linkedHost = null;
        barcodesOut.clear();
    }

    private static String answer(String path, String reason) {
        StringBuilder list = new StringBuilder();
        if (reason != null) {
            list.append("Error: ").append(reason).append('\n');
            write(new File(path, "out.err.txt"), reason, Charset.forName("GB2312"));
        }
        for (Map.Entry<String, String> out : barcodesOut.entrySet()) {
            list.append(out.getKey()).append('\t').append(out.getValue()).append('\n');
        }
        write(new File(path, "out.txt"), list.toString(), StandardCharsets.UTF_8);
        return reason == null ? "SUCCESS" : reason;
    }

    private static void write(File file, String text, Charset charset) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(charset));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
