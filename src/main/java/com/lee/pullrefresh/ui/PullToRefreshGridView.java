package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.GridView;

/**
 * Description：下拉刷新、滚动到底部加载更多的GridView
 * <p/>
 * A GridView has no footer rows, so the footer below the grid slides in instead: while more data
 * loads, and for NO_MORE_DATA_SHOW_TIME with "没有更多数据了" when the grid comes to rest at its end
 * after setHasMoreData(false). The scroll listener of the inner GridView is this view.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> implements OnScrollListener {

    /**
     * Set in createRefreshableView, which runs inside the base constructor: no initialiser.
     */
    private GridView mGridView;
    /**
     * How long in ms the footer stays out to show that there is no more data.
     */
    private static final int NO_MORE_DATA_SHOW_TIME = 1500;
    /**
     * True while the footer is out only to show that there is no more data.
     */
    private boolean mNoMoreDataShown;
    private final Runnable mHideNoMoreDataRunnable = new Runnable() {
        @Override
        public void run() {
            hideNoMoreData();
        }
    };

    public PullToRefreshGridView(Context context) {
        this(context, null);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new GridView(context);
        mGridView = gridView;
        gridView.setOnScrollListener(this);
        return gridView;
    }

    /**
     * Whether more data may load: false turns the footer to "没有更多数据了" and stops loading at
     * the end, true lifts that.
     */
    public void setHasMoreData(boolean hasMoreData) {
        getFooterLoadingLayout().setState(hasMoreData ? ILoadingLayout.State.NONE : ILoadingLayout.State.NO_MORE_DATA);
    }

    private boolean hasMoreData() {
        return getFooterLoadingLayout().getState() != ILoadingLayout.State.NO_MORE_DATA;
    }

    /**
     * Also slides the footer in, so the load shows below the grid.
     */
    @Override
    public void startLoading() {
        if (isPullLoading()) {
            return;
        }
        mNoMoreDataShown = false;
        removeCallbacks(mHideNoMoreDataRunnable);
        super.startLoading();
        resetFooterLayout();
    }

    /**
     * 完成更新
     * Explain : 下拉和上拉都关闭
     */
    public void onRefreshComplete() {
        onPullDownRefreshComplete();
        onPullUpRefreshComplete();
    }

    @Override
    protected boolean isReadyForPullDown() {
        final Adapter adapter = mGridView.getAdapter();
        if (null == adapter || adapter.isEmpty()) {
            return true;
        }
        if (mGridView.getFirstVisiblePosition() > 0) {
            return false;
        }
        int firstVisibleTop = mGridView.getChildCount() > 0 ? mGridView.getChildAt(0).getTop() : 0;
        return firstVisibleTop >= 0;
    }

    /**
     * True when the last item is visible and ends inside the grid. An empty grid is never at its
     * end: there is nothing to load more of.
     */
    @Override
    protected boolean isReadyForPullUp() {
        final Adapter adapter = mGridView.getAdapter();
        if (null == adapter || adapter.isEmpty()) {
            return false;
        }
        int lastItemPosition = adapter.getCount() - 1;
        int lastVisiblePosition = mGridView.getLastVisiblePosition();
        if (lastVisiblePosition >= lastItemPosition) {
            final int childIndex = lastVisiblePosition - mGridView.getFirstVisiblePosition();
            final int index = Math.min(childIndex, mGridView.getChildCount() - 1);
            final View lastVisibleChild = mGridView.getChildAt(index);
            if (null != lastVisibleChild) {
                return lastVisibleChild.getBottom() <= mGridView.getHeight();
            }
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (isScrollLoadEnabled()
                && (scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_FLING)
                && isReadyForPullUp() && !isPullLoading() && !isPullRefreshing()) {
            if (hasMoreData()) {
                startLoading();
            } else if (!mNoMoreDataShown) {
                mNoMoreDataShown = true;
                smoothShowFooter(true);
                postDelayed(mHideNoMoreDataRunnable, NO_MORE_DATA_SHOW_TIME);
            }
        }
    }

    private void hideNoMoreData() {
        if (mNoMoreDataShown) {
            mNoMoreDataShown = false;
            removeCallbacks(mHideNoMoreDataRunnable);
            if (!isPullLoading()) {
                smoothShowFooter(false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The "no more data" footer slides out again once the grid leaves its end.
        if (mNoMoreDataShown && !isReadyForPullUp()) {
            hideNoMoreData();
        }
        if (null != mItemChangedListener) {
            mItemChangedListener.onVisibleItemChanged(firstVisibleItem, totalItemCount);
        }
    }
}
