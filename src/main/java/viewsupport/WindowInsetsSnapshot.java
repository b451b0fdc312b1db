/*
 * Reads the top and bottom system window insets through WindowInsetsImpl on every call and keeps
 * no copied numbers.
 */
package viewsupport;

/**
 * The window insets a layout last received.
 */
public final class WindowInsetsSnapshot {
    public final WindowInsetsImpl impl;

    public WindowInsetsSnapshot(WindowInsetsImpl impl) {
        this.impl = impl;
    }

    public int getTopInset() {
        return impl.getSystemWindowInsets().top;
    }

    public int getBottomInset() {
        return impl.getSystemWindowInsets().bottom;
    }
}
