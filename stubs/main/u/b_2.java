package u;

import android.app.Activity;

/**
 * Stand-in for the compatibility library's (androidx.core) permission request helper, under the
 * short name the app calls; it asks the framework directly.
 */
public final class b_2 {
    public static void b(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
