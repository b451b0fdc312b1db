package c0;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Stand-in for the compatibility library's (androidx.core) receiver registration helper (API 26
 * and up), under the short name the app calls. The receiver is not exported: it gets the app's own
 * broadcasts only.
 */
public final class c_2 {
    public static Intent g(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
