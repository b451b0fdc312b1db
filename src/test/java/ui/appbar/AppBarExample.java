/*
 * Builds a 1080 by 1000 CoordinatorLayout that holds an AppBarLayout and a plain View. It measures
 * and lays them out by hand, in the order the coordinator would, and prints the view's measured
 * height, top and translation for each of two behaviours. AppBarScrollingBehaviorTest asserts on
 * the view that host() returns, so changing the sizes or offsets here changes the numbers that
 * test expects.
 */
package ui.appbar;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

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

/**
 * The library's example under Robolectric, which does the layout host's part: a 1080 by 1000
 * CoordinatorLayout holds an app bar 150 high that scrolls down to 50 and is scrolled by 50, and a
 * scrolling view measured and laid out through the behaviour (maxOverlap 40).
 * Run: mvn -q test -Dtest=AppBarExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppBarExample {

    @Test
    public void example() {
        // The same layout is built for both behaviours, so the two printed lines differ only by
        // behaviour.
        print("AppBarLayout.ScrollingViewBehavior", host(new AppBarLayout.ScrollingViewBehavior()));
        print("SearchBar.ScrollingViewBehavior", host(new SearchBar.ScrollingViewBehavior()));
    }

    /**
     * Builds the layout, measures and lays out the bar and the scrolling view, and returns the view.
     */
    public static View host(AppBarScrollingBehavior behavior) {
        Context context = RuntimeEnvironment.getApplication();
        CoordinatorLayout parent = new CoordinatorLayout(context);
        AppBarLayout bar = new AppBarLayout(context);
        // With a measured height of 150 and a minimum of 50, the bar's total scroll range is 100.
        bar.setMinimumHeight(50);
        CoordinatorParams barParams = new CoordinatorParams(MATCH_PARENT, 150);
        AppBarLayout.BaseBehavior barBehavior = new AppBarLayout.BaseBehavior();
        // The bar is scrolled half of that range of 100, and the test's expected top of 130
        // depends on this offset together with maxOverlap 40.
        barBehavior.offset = -50;
        barParams.behavior = barBehavior;
        parent.addView(bar, barParams);
        View child = new View(context);
        CoordinatorParams childParams = new CoordinatorParams(MATCH_PARENT, MATCH_PARENT);
        childParams.behavior = behavior;
        parent.addView(child, childParams);
        behavior.maxOverlap = 40;

        int widthSpec = makeMeasureSpec(1080, EXACTLY);
        int heightSpec = makeMeasureSpec(1000, EXACTLY);
        // The layout does not override onMeasure, so this only sizes the parent itself; each child
        // is measured explicitly below.
        parent.measure(widthSpec, heightSpec);
        // The bar goes first because the scroll range that the behaviour uses for the scrolling
        // view comes from the bar's measured height.
        parent.onMeasureChild(bar, View.LAYOUT_DIRECTION_LTR, widthSpec, heightSpec);
        // A false answer leaves the view to the parent, which then measures it at full size.
        if (!behavior.onMeasureChild(parent, child, View.LAYOUT_DIRECTION_LTR, widthSpec, heightSpec)) {
            parent.onMeasureChild(child, View.LAYOUT_DIRECTION_LTR, widthSpec, heightSpec);
        }
        // Laying out the parent puts every child at its top left, so layoutChild must run
        // afterwards for its placement of the view to be the one that stays.
        parent.layout(0, 0, 1080, 1000);
        behavior.layoutChild(parent, child, View.LAYOUT_DIRECTION_LTR);
        return child;
    }

    private static void print(String name, View child) {
        System.out.println(name + ": measured height " + child.getMeasuredHeight() + ", top " + child.getTop()
                + ", translation " + child.getTranslationY());
    }
}
