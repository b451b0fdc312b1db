/*
 * Reports whether the view's fitsSystemWindows flag is set.
 */
package viewsupport;

import android.view.View;

public final class ViewInsetsSupport {
    public static boolean fitsSystemWindows(View view) {
        return view.getFitsSystemWindows();
    }
}
