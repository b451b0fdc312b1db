/*
 * A plain View with the two-argument constructor that layout inflation calls, so it can be
 * declared in XML.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view that lies over the camera preview in the main layout.
 */
public final class ViewfinderView extends View {
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
