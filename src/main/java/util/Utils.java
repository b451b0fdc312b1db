/*
 * Small static helpers: a read-modify-write of one key in a Properties file, and an API-level
 * check.
 */
package util;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public final class Utils {

    /**
     * Sets one key of a properties file and keeps the others; a missing file is created. Write
     * errors are printed and otherwise ignored.
     */
    public static void writeProperty(String path, String key, String value) {
        Properties prop = new Properties();
        // Loading first keeps the file's other keys; the tests see other=1 survive when hostname
        // is written.
        if (new File(path).exists()) {
            try (InputStream in = new FileInputStream(path)) {
                prop.load(in);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        prop.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(path)) {
            // store rewrites the whole file, with a timestamp comment line at the top because the
            // comment is null.
            prop.store(out, null);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isAtLeastT() {
        // TIRAMISU is API level 33, so this is true on 33 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
