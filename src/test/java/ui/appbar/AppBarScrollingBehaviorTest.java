/*
 * Checks the scrolling-view behaviour in two ways: through AppBarExample's layout, and through
 * bars built by hand. It covers the height the behaviour measures and where it places the view. It
 * also confirms that the behaviour declines to measure a fixed-size view or a view with no bar
 * beside it. The last part is how getAppBarOffset's overlap follows the bar's offset, scroll range
 * and pre-scroll range. Every hand-built bar is measured at exactly 150 first, since its scroll
 * range comes from that measured height less its minimum height.
 */
package ui.appbar;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.search.SearchBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import coordinator.CoordinatorParams;

@RunWith(RobolectricTestRunner.class)
public class AppBarScrollingBehaviorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final int width = makeMeasureSpec(1080, EXACTLY);
    private final int height = makeMeasureSpec(1000, EXACTLY);

    @Test
    public void measuresWithTheScrollRangeAndLaysOutUnderTheBarMovedUpByTheOverlap() {
        View child = AppBarExample.host(new AppBarLayout.ScrollingViewBehavior());
        // 950 is the parent's 1000, less the bar's 150, plus the bar's scroll range of 150 - 50 =
        // 100.
        assertEquals(950, child.getMeasuredHeight());
        // 130 is the bar's bottom at 150 less an overlap of 20, which is 40 × (1 - 50/100) for the
        // offset of -50.
        assertEquals(130, child.getTop());
        assertEquals(0f, child.getTranslationY(), 0f);

        View searchChild = AppBarExample.host(new SearchBar.ScrollingViewBehavior());
        // With the SearchBar behaviour the view measures the parent's 1000 plus the range of 100,
        // and is moved up by the bar's full 150.
        assertEquals(1100, searchChild.getMeasuredHeight());
        assertEquals(-150f, searchChild.getTranslationY(), 0f);
    }

    @Test
    public void fixedHeightAndMissingBarAreLeftToTheParent() {
        AppBarLayout.ScrollingViewBehavior behavior = new AppBarLayout.ScrollingViewBehavior();
        CoordinatorLayout parent = new CoordinatorLayout(context);
        View child = new View(context);
        // A fixed 100 by 100 size makes the behaviour leave measuring to the parent.
        parent.addView(child, new CoordinatorParams(100, 100));
        assertFalse(behavior.onMeasureChild(parent, child, View.LAYOUT_DIRECTION_LTR, width, height));

        // -1 is MATCH_PARENT, but the parent still holds no AppBarLayout, so the answer is again
        // false.
        child.setLayoutParams(new CoordinatorParams(-1, -1));
        assertFalse(behavior.onMeasureChild(parent, child, View.LAYOUT_DIRECTION_LTR, width, height));
        parent.onMeasureChild(child, View.LAYOUT_DIRECTION_LTR, width, height);
        // The 7 shows that layoutChild sets the gap back to 0, as the last assertion checks.
        behavior.verticalLayoutGap = 7;
        behavior.layoutChild(parent, child, View.LAYOUT_DIRECTION_LTR);
        // With no bar, the view fills the parent from 0 down to its measured 1000.
        assertEquals(0, child.getTop());
        assertEquals(1000, child.getBottom());
        assertEquals(0, behavior.verticalLayoutGap);
    }

    /** A bar 150 high that scrolls down to minimumHeight, with the given pre-scroll range and offset. */
    private AppBarLayout bar(int preScrollRange, int offset, int minimumHeight) {
        AppBarLayout bar = new AppBarLayout(context);
        bar.setMinimumHeight(minimumHeight);
        // The pre-scroll range is a plain field on this bar, so it is set directly.
        bar.downNestedPreScrollRange = preScrollRange;
        // -1 is MATCH_PARENT for the width.
        CoordinatorParams params = new CoordinatorParams(-1, 150);
        AppBarLayout.BaseBehavior behavior = new AppBarLayout.BaseBehavior();
        behavior.offset = offset;
        params.behavior = behavior;
        bar.setLayoutParams(params);
        // Measuring at exactly 150 fixes the total scroll range at 150 less minimumHeight.
        bar.measure(width, makeMeasureSpec(150, EXACTLY));
        return bar;
    }

    @Test
    public void overlapFollowsTheOffsetRatio() {
        AppBarLayout.ScrollingViewBehavior behavior = new AppBarLayout.ScrollingViewBehavior();
        behavior.maxOverlap = 40;
        // The offset of -25 is a quarter of the range 150 - 50 = 100, giving 40 × (1 - 0.25) = 30.
        assertEquals(30, behavior.getAppBarOffset(bar(0, -25, 50)));
        // pre-scroll: no overlap
        assertEquals(0, behavior.getAppBarOffset(bar(100, -20, 50)));
        // a zero scroll range gives no ratio
        assertEquals(0, behavior.getAppBarOffset(bar(0, -10, 150)));
        // clamped to maxOverlap
        assertEquals(40, behavior.getAppBarOffset(bar(0, 50, 50)));
        // A view that is not an AppBarLayout gives 0.
        assertEquals(0, behavior.getAppBarOffset(new View(context)));
    }
}
