/*
 * Adds a layoutChild step to ChildBehavior; by default it hands the child back to
 * CoordinatorLayout.onLayoutChild, so the parent's own rules place it.
 */
package ui.appbar;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import coordinator.ChildBehavior;

/**
 * Base of behaviours that lay their child out themselves; by default the parent places it.
 */
public abstract class OffsetBehavior extends ChildBehavior {

    public OffsetBehavior() {
    }

    public OffsetBehavior(int i) {
    }

    public void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
    }
}
