/*
 * Base class for per-child behaviours; the default measure hook returns false, so the
 * CoordinatorLayout measures every child unless a subclass overrides it.
 */
package coordinator;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Behaviour of one child of a CoordinatorLayout.
 */
public class ChildBehavior {

    /**
     * Measure hook: answers true when it has measured the child itself, false to leave the child
     * to the parent.
     */
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int layoutDirection,
                     int widthMeasureSpec, int heightMeasureSpec) {
        return false;
    }
}
