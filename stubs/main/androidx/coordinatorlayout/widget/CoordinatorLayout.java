package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;

import coordinator.CoordinatorParams;
import viewsupport.WindowInsetsImpl;
import viewsupport.WindowInsetsSnapshot;

/**
 * Stand-in for the layout library's CoordinatorLayout, with the members that
 * ui.appbar.AppBarScrollingBehavior calls: a ViewGroup whose children depend on their siblings. The layout host (the example, the tests) drives the behaviours.
 */
public class CoordinatorLayout extends ViewGroup {
    private WindowInsetsSnapshot lastWindowInsets;

    public CoordinatorLayout(Context context) {
        super(context);
    }

    /**
     * The views that child depends on: its siblings.
     */
    public List<View> getDependencies(View child) {
        // Every other child counts here; CoordinatorLayout lists only siblings accepted by the
        // child's layoutDependsOn or anchors.
        List<View> dependencies = new ArrayList<>();
        for (int index = 0; index < getChildCount(); index++) {
            if (getChildAt(index) != child) dependencies.add(getChildAt(index));
        }
        return dependencies;
    }

    /**
     * Measures child with the given specs, less its margins and this layout's padding.
     */
    public void onMeasureChild(View child, int layoutDirection, int widthMeasureSpec, int heightMeasureSpec) {
        measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
    }

    /**
     * Lays child out by itself at the top left, inside padding and margins.
     */
    public void onLayoutChild(View child, int layoutDirection) {
        CoordinatorParams lp = (CoordinatorParams) child.getLayoutParams();
        int left = getPaddingLeft() + lp.leftMargin;
        int top = getPaddingTop() + lp.topMargin;
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    public WindowInsetsSnapshot getLastWindowInsets() {
        return lastWindowInsets;
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        lastWindowInsets = new WindowInsetsSnapshot(new WindowInsetsImpl(insets));
        return super.onApplyWindowInsets(insets);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This ignores behaviours; CoordinatorLayout asks the child's behaviour first and falls
        // back to onLayoutChild only on false.
        for (int index = 0; index < getChildCount(); index++) {
            onLayoutChild(getChildAt(index), getLayoutDirection());
        }
    }
}
