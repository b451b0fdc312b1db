package com.google.android.material.search;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Stand-in for the Material library's SearchBar, reduced to its scrolling view behaviour, which
 * ui.appbar.AppBarScrollingBehavior tells apart by type.
 */
public class SearchBar {
    /**
     * Empty here, while Material's version overrides some behaviour methods.
     */
    public static class ScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {
    }
}
