/*
 * Per-child layout data: gravity starts as NO_GRAVITY and behavior as null, which means no
 * behaviour takes part.
 */
package coordinator;

import android.view.Gravity;
import android.view.ViewGroup;

/**
 * Layout parameters of a CoordinatorLayout child: margins, gravity and behaviour.
 */
public class CoordinatorParams extends ViewGroup.MarginLayoutParams {
    public int gravity = Gravity.NO_GRAVITY;
    public ChildBehavior behavior;

    public CoordinatorParams(int width, int height) {
        super(width, height);
    }
}
