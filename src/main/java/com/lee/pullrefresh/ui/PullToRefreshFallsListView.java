/*
 * Pull-to-refresh wrapper around a multi-column waterfall list. createRefreshableView builds the
 * list and registers this class as its scroll listener; pull readiness comes from first-item and
 * last-item visibility checks on that list. The pull-up gesture is turned off in the constructor.
 * Instead, when scroll loading is enabled, a scroll that goes idle or flings at the bottom calls
 * startLoading, which puts the footer into REFRESHING. setHasMoreData sets both a flag and the
 * footer's NO_MORE_DATA state, and both gate that automatic load. onRefreshComplete closes both
 * directions, and onScroll forwards the visible positions to mItemChangedListener.
 */
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;

/**
 * Description：和普通Ptr控件稍有不同，特此记录
 * <p/>
 */
public class PullToRefreshFallsListView extends PullToRefreshBase<MultiColumnListView> implements PLA_AbsListView.OnScrollListener {
    /**
     * Assigned in createRefreshableView; every visibility check reads it.
     */
    private MultiColumnListView mListView;
    /**
     * Starts true so scroll loading works until a caller reports the end of the data.
     */
    private boolean mMoreData = true;

    public PullToRefreshFallsListView(Context context) {
        this(context, null);
        if (isInEditMode()) {
            return;
        }
    }

    public PullToRefreshFallsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            // Loading at the bottom is triggered from onScrollStateChanged rather than by a
            // pull-up gesture.
            this.setPullLoadEnabled(false);
        }
    }

    @Override
    protected MultiColumnListView createRefreshableView(Context context, AttributeSet attrs) {
        MultiColumnListView listView = new MultiColumnListView(context);
        mListView = listView;
        listView.setOnScrollListener(this);
        return listView;
    }

    /**
     * Keeps the flag and the footer state in step; either one alone can block automatic loading.
     */
    public void setHasMoreData(boolean more) {
        mMoreData = more;

        if (null != getFooterLoadingLayout()) {
            if (more) {
                getFooterLoadingLayout().setState(ILoadingLayout.State.NONE);
            } else {
                getFooterLoadingLayout().setState(ILoadingLayout.State.NO_MORE_DATA);
            }
        }
    }

    @Override
    protected boolean isReadyForPullUp() {

        return isLastItemVisible();
    }

    @Override
    protected boolean isReadyForPullDown() {
        return isFirstItemVisible();
    }

    @Override
    public void startLoading() {
        super.startLoading();
        if (null != getFooterLoadingLayout()) {
            // Shows the footer as loading while the caller fetches the next page.
            getFooterLoadingLayout().setState(ILoadingLayout.State.REFRESHING);
        }
    }

    /**
     * 完成更新
     * Explain : 下拉和上拉都关闭
     */
    public void onRefreshComplete() {
        // Closes both directions, since the caller cannot tell which one started the refresh.
        super.onPullUpRefreshComplete();

        super.onPullDownRefreshComplete();
    }

    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        super.setScrollLoadEnabled(scrollLoadEnabled);
    }

    @Override
    protected void onStateChanged(ILoadingLayout.State state, boolean isPullDown) {
        super.onStateChanged(state, isPullDown);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private boolean hasMoreData() {
        // With no footer, more data is assumed.
        return null == getFooterLoadingLayout() || getFooterLoadingLayout().getState() != ILoadingLayout.State.NO_MORE_DATA;
    }

    /**
     * No adapter or an empty one counts as at the top, so pull-down stays possible.
     */
    private boolean isFirstItemVisible() {
        final Adapter adapter = mListView.getAdapter();
        if (null == adapter || adapter.isEmpty()) {
            return true;
        } else {
            // Without children the top counts as 0, i.e. visible
            int firstVisibleTop = mListView.getChildCount() > 0 ? mListView.getChildAt(0).getTop() : 0;
            return firstVisibleTop >= 0;
        }
    }

    private boolean isLastItemVisible() {
        final Adapter adapter = mListView.getAdapter();

        if (null == adapter || adapter.isEmpty()) {
            return true;
        } else {
            // With 20 items the last position is 19; a last visible position of 18 or 19 passes,
            // and then the bottom edge decides.
            int lastItemPosition = adapter.getCount() - 1;
            int lastVisiblePosition = mListView.getLastVisiblePosition();

            if (lastVisiblePosition >= lastItemPosition - 1) {
                final int childIndex = lastVisiblePosition - mListView.getFirstVisiblePosition();
                final int childCount = mListView.getChildCount();
                // Clamped so the index never goes past the existing children.
                final int index = Math.min(childIndex, childCount - 1);
                final View lastVisibleChild = mListView.getChildAt(index);
                if (lastVisibleChild != null) {
                    // Ready only when the chosen child's bottom is at or above the list's bottom.
                    return lastVisibleChild.getBottom() <= mListView.getBottom();
                }
            }
        }

        return false;
    }

    @Override
    public void onScrollStateChanged(final PLA_AbsListView view, final int scrollState) {
        // Auto loading needs scroll loading enabled, the footer not at NO_MORE_DATA, the flag set,
        // an idle or fling state, and the bottom reached.
        if (isScrollLoadEnabled() && hasMoreData()) {
            if (mMoreData && (scrollState == PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == PLA_AbsListView.OnScrollListener.SCROLL_STATE_FLING)) {
                if (isReadyForPullUp()) {
                    startLoading();
                }
            }
        }
    }

    @Override
    public void onScroll(final PLA_AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // mItemChangedListener is inherited and optional; it receives the first visible position
        // and the total count on each scroll.
        if (mItemChangedListener != null) {
            mItemChangedListener.onVisibleItemChanged(firstVisibleItem, totalItemCount);
        }
    }
}
