/*
 * Holds one platform WindowInsets and returns its system window insets as an Insets with left,
 * top, right and bottom.
 */
package viewsupport;

import android.graphics.Insets;
import android.view.WindowInsets;

/**
 * Reads the system window insets of a platform WindowInsets.
 */
public final class WindowInsetsImpl {
    public final WindowInsets insets;

    public WindowInsetsImpl(WindowInsets insets) {
        this.insets = insets;
    }

    public Insets getSystemWindowInsets() {
        return insets.getSystemWindowInsets();
    }
}
