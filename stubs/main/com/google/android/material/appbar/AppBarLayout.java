package com.google.android.material.appbar;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import coordinator.ChildBehavior;
import ui.appbar.AppBarScrollingBehavior;

/**
 * Stand-in for the Material library's AppBarLayout, with the members that
 * ui.appbar.AppBarScrollingBehavior calls. The bar scrolls away down to its minimum height; its
 * pre-scroll range is set by whoever hosts it.
 */
public class AppBarLayout extends LinearLayout {
    public int downNestedPreScrollRange;

    public AppBarLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public int getTotalScrollRange() {
        // Here the range is measured height less minimum height, whatever the children;
        // AppBarLayout sums its scrolling children instead, so a childless bar gives 0.
        return Math.max(0, getMeasuredHeight() - getMinimumHeight());
    }

    public int getDownNestedPreScrollRange() {
        return downNestedPreScrollRange;
    }

    /**
     * Behaviour of the bar itself; getTopBottomOffsetForScrollingSibling() is its current top and
     * bottom offset (0 or less).
     */
    public static class BaseBehavior extends ChildBehavior {
        public int offset;

        public int getTopBottomOffsetForScrollingSibling() {
            return offset;
        }
    }

    /**
     * Behaviour of a scrolling view that sits below the bar.
     */
    public static class ScrollingViewBehavior extends AppBarScrollingBehavior {

        /**
         * The first AppBarLayout among views, or null.
         */
        public static AppBarLayout findFirstDependency(List<View> views) {
            for (View view : views) {
                if (view instanceof AppBarLayout) return (AppBarLayout) view;
            }
            return null;
        }
    }
}
