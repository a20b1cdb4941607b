/* Stand-in for the PLA staggered-grid library's MultiColumnListView (com.huewu.pla.lib), a
 * Pinterest-style list whose items flow into several columns; no registry serves the library.
 * Here it is a single-column list: the items stack as in a ListView. */
package com.huewu.pla.lib;

import android.content.Context;

import com.huewu.pla.lib.internal.PLA_AbsListView;

public class MultiColumnListView extends PLA_AbsListView {

    public MultiColumnListView(Context context) {
        super(context);
    }

    /**
     * Space in pixels left and right of the columns; with the one column here it is the list's
     * left and right padding.
     */
    public void setColumPadding(int columnPaddingLeft, int columnPaddingRight) {
        setPadding(columnPaddingLeft, getPaddingTop(), columnPaddingRight, getPaddingBottom());
    }
}
