package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * Description：下拉刷新、滚动到底部加载更多的ListView
 * <p/>
 * With scroll loading on, a footer row at the end of the list shows the load of more data and,
 * once setHasMoreData(false) was called, "没有更多数据了". The scroll listener of the inner ListView is
 * this view: a screen that sets its own on getRefreshableView() replaces scroll loading and the
 * visible-item callback.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements OnScrollListener {

    /**
     * Set in createRefreshableView, which runs inside the base constructor: no initialiser.
     */
    private ListView mListView;
    /**
     * The footer row inside the list; created the first time scroll loading is turned on.
     */
    private FooterLoadingLayout mLoadMoreFooterLayout;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        mListView = listView;
        listView.setOnScrollListener(this);
        return listView;
    }

    /**
     * Whether more data may load: false turns the footers to "没有更多数据了" and stops loading at
     * the end, true lifts that.
     */
    public void setHasMoreData(boolean hasMoreData) {
        ILoadingLayout.State state = hasMoreData ? ILoadingLayout.State.NONE : ILoadingLayout.State.NO_MORE_DATA;
        getFooterLoadingLayout().setState(state);
        if (null != mLoadMoreFooterLayout) {
            mLoadMoreFooterLayout.setState(state);
        }
    }

    private boolean hasMoreData() {
        return getFooterLoadingLayout().getState() != ILoadingLayout.State.NO_MORE_DATA;
    }

    /**
     * Also adds (the first time) or shows the footer row in the list when on, and hides it when
     * off.
     */
    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        super.setScrollLoadEnabled(scrollLoadEnabled);
        if (scrollLoadEnabled) {
            if (null == mLoadMoreFooterLayout) {
                mLoadMoreFooterLayout = new FooterLoadingLayout(getContext());
                mLoadMoreFooterLayout.setState(hasMoreData()
                        ? ILoadingLayout.State.NONE : ILoadingLayout.State.NO_MORE_DATA);
                mListView.addFooterView(mLoadMoreFooterLayout, null, false);
            }
            mLoadMoreFooterLayout.show(true);
        } else if (null != mLoadMoreFooterLayout) {
            mLoadMoreFooterLayout.show(false);
        }
    }

    /**
     * Pads the header's top, for screens that float a bar over the top of the list: the pull hint
     * then shows below that bar.
     */
    public void setHeadPadding(int padding) {
        LoadingLayout header = getHeaderLoadingLayout();
        header.setPadding(header.getPaddingLeft(), padding, header.getPaddingRight(), header.getPaddingBottom());
        refreshLoadingViewsSize();
    }

    /**
     * Replaces the header's hints: pullText while pulling, releaseText once releasing refreshes.
     */
    public void setRefreshText(String pullText, String releaseText) {
        getHeaderLoadingLayout().setPullLabel(pullText);
        getHeaderLoadingLayout().setReleaseLabel(releaseText);
    }

    /**
     * Starts loading the next page if there is more data and no refresh or load runs. Called by
     * screens that see the end of the list themselves.
     */
    public void toLoadMore() {
        if (hasMoreData() && !isPullLoading() && !isPullRefreshing()) {
            startLoading();
        }
    }

    @Override
    public void startLoading() {
        if (isPullLoading()) {
            return;
        }
        if (null != mLoadMoreFooterLayout && isScrollLoadEnabled()) {
            mLoadMoreFooterLayout.setState(ILoadingLayout.State.REFRESHING);
        }
        super.startLoading();
    }

    @Override
    public void onPullUpRefreshComplete() {
        super.onPullUpRefreshComplete();
        // A footer set to NO_MORE_DATA meanwhile keeps it.
        if (null != mLoadMoreFooterLayout && mLoadMoreFooterLayout.getState() == ILoadingLayout.State.REFRESHING) {
            mLoadMoreFooterLayout.setState(ILoadingLayout.State.RESET);
        }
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
        final Adapter adapter = mListView.getAdapter();
        if (null == adapter || adapter.isEmpty()) {
            return true;
        }
        if (mListView.getFirstVisiblePosition() > 0) {
            return false;
        }
        int firstVisibleTop = mListView.getChildCount() > 0 ? mListView.getChildAt(0).getTop() : 0;
        return firstVisibleTop >= 0;
    }

    /**
     * True when the last or second-to-last row (the data's last row, before the footer row) is
     * visible and the last visible row ends inside the list. An empty list is never at its end:
     * there is nothing to load more of.
     */
    @Override
    protected boolean isReadyForPullUp() {
        final Adapter adapter = mListView.getAdapter();
        if (null == adapter || adapter.isEmpty()) {
            return false;
        }
        int lastItemPosition = adapter.getCount() - 1;
        int lastVisiblePosition = mListView.getLastVisiblePosition();
        if (lastVisiblePosition >= lastItemPosition - 1) {
            final int childIndex = lastVisiblePosition - mListView.getFirstVisiblePosition();
            final int index = Math.min(childIndex, mListView.getChildCount() - 1);
            final View lastVisibleChild = mListView.getChildAt(index);
            if (null != lastVisibleChild) {
                return lastVisibleChild.getBottom() <= mListView.getHeight();
            }
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (isScrollLoadEnabled()
                && (scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_FLING)
                && isReadyForPullUp()) {
            toLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (null != mItemChangedListener) {
            mItemChangedListener.onVisibleItemChanged(firstVisibleItem, totalItemCount);
        }
    }
}
