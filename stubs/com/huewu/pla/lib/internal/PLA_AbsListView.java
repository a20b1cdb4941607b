/* Stand-in for the PLA staggered-grid library's PLA_AbsListView (com.huewu.pla.lib.internal), the
 * base list of its MultiColumnListView; no registry serves the library. Here it is a plain
 * ListView that only adds the library's own scroll listener type, whose callbacks get this view. */
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

public class PLA_AbsListView extends ListView {

    public PLA_AbsListView(Context context) {
        super(context);
    }

    /**
     * Scroll callbacks that receive this view. The state values are ListView's.
     */
    public interface OnScrollListener {
        public static final int SCROLL_STATE_IDLE = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        public static final int SCROLL_STATE_FLING = AbsListView.OnScrollListener.SCROLL_STATE_FLING;

        public void onScrollStateChanged(PLA_AbsListView view, int scrollState);

        public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * Passes the ListView's scroll callbacks on to the listener, with this view.
     */
    public void setOnScrollListener(final OnScrollListener listener) {
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listener.onScrollStateChanged(PLA_AbsListView.this, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listener.onScroll(PLA_AbsListView.this, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }
}
