/*
 * Forwards to Gravity.apply: CENTER with a 100 by 50 box in 0,0,300,200 gives outRect
 * 100,75,200,125.
 */
package viewsupport;

import android.graphics.Rect;
import android.view.Gravity;

public final class GravityApplier {
    /**
     * Places a w by h box in container by gravity, resolving START and END by layoutDirection.
     */
    public static void apply(int gravity, int w, int h, Rect container, Rect outRect, int layoutDirection) {
        Gravity.apply(gravity, w, h, container, outRect, layoutDirection);
    }
}
