/*
 * Tells a subclass through onEndOfScrollReached that the list can scroll no further down, checked
 * on each downward scroll step and again when scrolling comes to rest. Once disableScrollListener
 * runs, neither trigger fires again, since nothing sets the flag back to true.
 */
package com.brisato.t_bayarcell.Scroller;

import android.support.v7.widget.RecyclerView;

/**
 * Calls {@link #onEndOfScrollReached(RecyclerView)} when the list is scrolled to its last row, until
 * {@link #disableScrollListener()} is called.
 */
public abstract class HistoryScrollListener extends RecyclerView.OnScrollListener {

    private boolean enabled = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // dy > 0 leaves upward scrolls out. A gesture that ends at the bottom can pass both this
        // check and the idle check below, so a subclass may be called more than once for it.
        if (enabled && dy > 0 && !recyclerView.canScrollVertically(1)) {
            onEndOfScrollReached(recyclerView);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (enabled && newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
            onEndOfScrollReached(recyclerView);
        }
    }

    public void disableScrollListener() {
        enabled = false;
    }

    public abstract void onEndOfScrollReached(RecyclerView recyclerView);
}
