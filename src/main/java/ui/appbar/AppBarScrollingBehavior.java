/*
 * Positions a scrolling view below an AppBarLayout inside a CoordinatorLayout. onMeasureChild
 * makes the view tall enough to also cover the app bar's scroll range. layoutChild then places it
 * under the bar's bottom edge, lifts it by getAppBarOffset and records the resulting spacing in
 * verticalLayoutGap. The two Rect fields are scratch space reused on every layout pass, so
 * layoutChild allocates no rectangles. maxOverlap, which is zero unless set, controls how far the
 * view may slide up under the bar.
 */
package ui.appbar;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.search.SearchBar;

import coordinator.ChildBehavior;
import coordinator.CoordinatorParams;

import mathutil.Ranges;

import viewsupport.GravityApplier;
import viewsupport.ViewInsetsSupport;
import viewsupport.WindowInsetsImpl;
import viewsupport.WindowInsetsSnapshot;

public abstract class AppBarScrollingBehavior extends OffsetBehavior {

    public final Rect childRect = new Rect();
    public final Rect outRect = new Rect();

    /**
     * Gap between the child's laid-out top (before the overlap shift) and the dependency's bottom;
     * it is 0 when there is no dependency.
     */
    public int verticalLayoutGap = 0;

    public AppBarScrollingBehavior() {
    }

    public AppBarScrollingBehavior(int i) {
        super(0);
    }

    @Override
    public final boolean onMeasureChild(
            CoordinatorLayout parent,
            View child,
            int layoutDirection,
            int widthMeasureSpec,
            int heightMeasureSpec) {
        int childLpHeight = child.getLayoutParams().height;

        // A fixed height never gets the extra scroll range added.
        if (childLpHeight != LayoutParams.MATCH_PARENT && childLpHeight != LayoutParams.WRAP_CONTENT) {
            return false;
        }
        // Without an AppBarLayout among the dependencies, false is returned so the parent measures
        // the child in its default way.
        AppBarLayout dependency =
                AppBarLayout.ScrollingViewBehavior.findFirstDependency(parent.getDependencies(child));
        if (dependency != null) {
            int availableHeight = MeasureSpec.getSize(heightMeasureSpec);

            // A zero size, for example from an UNSPECIFIED spec, falls back to the parent's
            // current height.
            if (availableHeight > 0) {
                if (ViewInsetsSupport.fitsSystemWindows(dependency)) {
                    WindowInsetsSnapshot parentInsets = parent.getLastWindowInsets();
                    if (parentInsets != null) {
                        availableHeight += parentInsets.getTopInset() + parentInsets.getBottomInset();
                    }
                }
            } else {
                availableHeight = parent.getHeight();
            }

            // Example: with an available height of 1000, a scroll range of 200 and an app bar
            // height of 300, the plain branch gives 1000 + 200 − 300 = 900. The child fills the
            // space below the bar and still has the extra 200 it needs once the bar scrolls away.
            int height = availableHeight + dependency.getTotalScrollRange();

            int dependencyHeight = dependency.getMeasuredHeight();
            if (this instanceof SearchBar.ScrollingViewBehavior) {
                // The SearchBar behavior shifts the child up by the dependency's height.
                child.setTranslationY(-dependencyHeight);
            } else {
                child.setTranslationY(0.0F);
                height -= dependencyHeight;
            }

            // Now measure the scrolling view with the correct height
            parent.onMeasureChild(
                    child,
                    layoutDirection,
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(
                            height,
                            childLpHeight == LayoutParams.MATCH_PARENT
                                    ? MeasureSpec.EXACTLY
                                    : MeasureSpec.AT_MOST));
            // Returning true tells the CoordinatorLayout that this child has been measured here.
            return true;
        }

        return false;
    }

    @Override
    public final void layoutChild(
            CoordinatorLayout parent, View child, int layoutDirection) {
        // First let lay the child out
        View dependency =
                AppBarLayout.ScrollingViewBehavior.findFirstDependency(parent.getDependencies(child));

        if (dependency != null) {
            CoordinatorParams lp =
                    (CoordinatorParams) child.getLayoutParams();
            Rect parentContentRect = childRect;
            // The bottom edge is pushed below the parent by the dependency's bottom. For example,
            // a parent of 1000 with the bar's bottom at 300 gives a rect of roughly 300..1300
            // before padding and margins, which leaves room for the taller measured child.
            parentContentRect.set(
                    parent.getPaddingLeft() + lp.leftMargin,
                    dependency.getBottom() + lp.topMargin,
                    parent.getWidth() - parent.getPaddingRight() - lp.rightMargin,
                    parent.getHeight()
                            + dependency.getBottom()
                            - parent.getPaddingBottom()
                            - lp.bottomMargin);

            WindowInsetsSnapshot parentInsets = parent.getLastWindowInsets();
            if (parentInsets != null) {
                if (ViewInsetsSupport.fitsSystemWindows(parent)
                        && !ViewInsetsSupport.fitsSystemWindows(child)) {
                    // If we're set to handle insets but this child isn't, then it has been measured as
                    // if there are no insets. We need to lay it out to match horizontally.
                    // Top and bottom and already handled in the logic above
                    WindowInsetsImpl impl = parentInsets.impl;
                    parentContentRect.left += impl.getSystemWindowInsets().left;
                    parentContentRect.right -= impl.getSystemWindowInsets().right;
                }
            }

            Rect out = outRect;
            int gravity = lp.gravity;
            // A child with no gravity set is anchored top-start inside the content rect.
            GravityApplier.apply(
                    gravity == Gravity.NO_GRAVITY ? Gravity.TOP | Gravity.START : gravity,
                    child.getMeasuredWidth(),
                    child.getMeasuredHeight(),
                    parentContentRect,
                    out,
                    layoutDirection);

            // Now offset ourselves to counter the AppBarLayout's offset
            int overlap = getAppBarOffset(dependency);
            // Shifting top and bottom together keeps the measured height while sliding the child
            // up under the bar.
            child.layout(out.left, out.top - overlap, out.right, out.bottom - overlap);
            // out.top excludes the overlap, so the gap reflects margins and gravity rather than
            // the scroll offset.
            verticalLayoutGap = out.top - dependency.getBottom();
        } else {
            // If we don't have a dependency, let the parent lay it out
            parent.onLayoutChild(child, layoutDirection);
            verticalLayoutGap = 0;
        }
    }

    /**
     * Largest distance, in pixels, that the child may be shifted up under the app bar; 0 disables
     * the shift.
     */
    public int maxOverlap;

    public final int getAppBarOffset(View child) {
        if (maxOverlap == 0) {
            return 0;
        }
        float overlapRatioForOffset = 0;
        // Any other dependency type keeps the ratio at 0, which means no overlap.
        if (child instanceof AppBarLayout) {
            AppBarLayout appBarLayout = (AppBarLayout) child;
            final int totalScrollRange = appBarLayout.getTotalScrollRange();
            final int preScrollRange = appBarLayout.getDownNestedPreScrollRange();
            final ChildBehavior behavior =
                    ((CoordinatorParams) appBarLayout.getLayoutParams()).behavior;
            final int offset;
            if (behavior instanceof AppBarLayout.BaseBehavior) {
                offset = ((AppBarLayout.BaseBehavior) behavior).getTopBottomOffsetForScrollingSibling();
            } else {
                offset = 0;
            }
            if (preScrollRange != 0 && totalScrollRange + offset <= preScrollRange) {
                // If we're in a pre-scroll state, don't attempt to apply the overlap
            } else {
                // Example: with a scroll range of 200 and no pre-scroll, an offset of 0 gives a
                // ratio of 1 (full maxOverlap), −100 gives 0.5 and −200 gives 0, so the overlap
                // shrinks as the bar collapses.
                final int delta = totalScrollRange - preScrollRange;
                if (delta != 0) {
                    overlapRatioForOffset = (float) offset / (float) delta + 1f;
                }
            }
        }
        // Clamping keeps the result within 0..maxOverlap even if the offset lies outside the
        // scroll range.
        return Ranges.clamp(
                (int) (overlapRatioForOffset * maxOverlap), 0, maxOverlap);
    }
}
