package com.lee.pullrefresh.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Description：下拉刷新、上拉加载更多控件的基类
 * <p/>
 * A vertical LinearLayout of header, refreshable view and footer. The refreshable view fills this
 * view's whole height and negative top and bottom padding keep the header just above it and the
 * footer just below it, out of sight. Pulling scrolls this view: down to bring the header in, up
 * to bring the footer in. A pull past the header's full height refreshes on release
 * (onPullDownToRefresh); a pull past the footer's, with pull loading on, loads more on release
 * (onPullUpToLoad). Subclasses load more on their own by scrolling (setScrollLoadEnabled) and
 * call startLoading for it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * 刷新和加载更多的回调
     */
    public interface OnRefreshListener<V extends View> {
        /**
         * The header was pulled out and released: reload the data, then call onRefreshComplete
         * (or onPullDownRefreshComplete).
         */
        public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

        /**
         * The end of the data was reached: load the next page, then call onRefreshComplete (or
         * onPullUpRefreshComplete).
         */
        public void onPullUpToLoad(final PullToRefreshBase<V> refreshView);
    }

    /**
     * 可见条目变化的回调
     */
    public interface OnVisibleItemChangedListener {
        /**
         * Called on every scroll callback of the refreshable view with the position of the first
         * visible item and the item count, header and footer rows included.
         */
        public void onVisibleItemChanged(int firstVisibleItem, int totalItemCount);
    }

    /**
     * The finger's move is divided by this, so the header follows at 1/2.5 of the finger.
     */
    private static final float OFFSET_RADIO = 2.5f;
    /**
     * Time in ms a header or footer takes to slide to its place after a release.
     */
    private static final int SCROLL_DURATION = 150;

    /**
     * Set by subclasses' scroll callbacks; told the first visible position and the item count.
     */
    protected OnVisibleItemChangedListener mItemChangedListener;

    private OnRefreshListener<T> mRefreshListener;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private int mHeaderHeight;
    private int mFooterHeight;
    private FrameLayout mRefreshableViewWrapper;
    private T mRefreshableView;
    /**
     * Off by default: the screens load more by scrolling to the end (setScrollLoadEnabled).
     */
    private boolean mPullLoadEnabled = false;
    private boolean mScrollLoadEnabled = false;
    /**
     * True once a move was taken over for pulling, until the finger lifts.
     */
    private boolean mIsHandledTouchEvent = false;
    private int mTouchSlop;
    private float mLastMotionY = -1;
    private ILoadingLayout.State mPullDownState = ILoadingLayout.State.NONE;
    private ILoadingLayout.State mPullUpState = ILoadingLayout.State.NONE;
    private SmoothScrollRunnable mSmoothScrollRunnable;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = createHeaderLoadingLayout(context, attrs);
        mFooterLayout = createFooterLoadingLayout(context, attrs);
        mRefreshableView = createRefreshableView(context, attrs);

        addView(mHeaderLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mFooterLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshLoadingViewsSize();
    }

    /**
     * Creates the view that scrolls the content, e.g. a ListView. Called from this constructor,
     * before the subclass's field initialisers run.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the refreshable view is at its top, so a downward drag pulls the header out.
     */
    protected abstract boolean isReadyForPullDown();

    /**
     * Whether the refreshable view is at its end, so more data may load.
     */
    protected abstract boolean isReadyForPullUp();

    protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
        return new HeaderLoadingLayout(context);
    }

    protected LoadingLayout createFooterLoadingLayout(Context context, AttributeSet attrs) {
        return new FooterLoadingLayout(context);
    }

    /**
     * Reads the header's and footer's heights again and moves them just out of sight. Called
     * again after the header's padding changes.
     */
    protected void refreshLoadingViewsSize() {
        mHeaderHeight = mHeaderLayout.getContentSize();
        mFooterHeight = mFooterLayout.getContentSize();
        setPadding(getPaddingLeft(), -mHeaderHeight, getPaddingRight(), -mFooterHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The refreshable view takes this view's own height, so the header and footer stay
        // outside it. Without a height to go by (an unspecified measure) it wraps its content.
        LayoutParams lp = (LayoutParams) mRefreshableViewWrapper.getLayoutParams();
        lp.height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? ViewGroup.LayoutParams.WRAP_CONTENT : MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    protected LoadingLayout getHeaderLoadingLayout() {
        return mHeaderLayout;
    }

    /**
     * The footer below the refreshable view. Its NO_MORE_DATA state marks that the data has run
     * out: pulls then no longer arm a load.
     */
    protected LoadingLayout getFooterLoadingLayout() {
        return mFooterLayout;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    public void setOnVisibleItemChangeListener(OnVisibleItemChangedListener listener) {
        mItemChangedListener = listener;
    }

    /**
     * Turns loading more by pulling the footer up at the end on or off.
     */
    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    public boolean isPullLoadEnabled() {
        return mPullLoadEnabled;
    }

    /**
     * Turns loading more on reaching the end by scrolling on or off. Subclasses watch their
     * view's scrolling and call startLoading.
     */
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
    }

    public boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    /**
     * Sets the time shown under the header's hint. null or "" hides that line.
     */
    public void setLastUpdatedLabel(CharSequence label) {
        mHeaderLayout.setLastUpdatedLabel(label);
    }

    protected boolean isPullRefreshing() {
        return mPullDownState == ILoadingLayout.State.REFRESHING;
    }

    protected boolean isPullLoading() {
        return mPullUpState == ILoadingLayout.State.REFRESHING;
    }

    /**
     * Ends a pull-down refresh: the header goes back to rest and slides out of sight. Does
     * nothing when no refresh runs.
     */
    public void onPullDownRefreshComplete() {
        if (isPullRefreshing()) {
            mPullDownState = ILoadingLayout.State.RESET;
            onStateChanged(ILoadingLayout.State.RESET, true);
            resetHeaderLayout();
        }
    }

    /**
     * Ends a load of more data: the footer goes back to rest (a NO_MORE_DATA footer keeps its
     * state) and slides out of sight. Does nothing when no load runs.
     */
    public void onPullUpRefreshComplete() {
        if (isPullLoading()) {
            mPullUpState = ILoadingLayout.State.RESET;
            onStateChanged(ILoadingLayout.State.RESET, false);
            resetFooterLayout();
        }
    }

    /**
     * Starts a refresh: the header shows the spinner and the listener's onPullDownToRefresh is
     * called. Does nothing while one runs.
     */
    protected void startRefreshing() {
        if (isPullRefreshing()) {
            return;
        }
        mPullDownState = ILoadingLayout.State.REFRESHING;
        onStateChanged(ILoadingLayout.State.REFRESHING, true);
        if (null != mRefreshListener) {
            mRefreshListener.onPullDownToRefresh(this);
        }
    }

    /**
     * Starts loading more: the footer shows the spinner and the listener's onPullUpToLoad is
     * called. Does nothing while a load runs.
     */
    public void startLoading() {
        if (isPullLoading()) {
            return;
        }
        mPullUpState = ILoadingLayout.State.REFRESHING;
        onStateChanged(ILoadingLayout.State.REFRESHING, false);
        if (null != mRefreshListener) {
            mRefreshListener.onPullUpToLoad(this);
        }
    }

    /**
     * Called on every pull-down (isPullDown) or pull-up state change. Shows the state in the
     * header or footer; a footer in NO_MORE_DATA keeps it, so only setHasMoreData lifts it.
     */
    protected void onStateChanged(ILoadingLayout.State state, boolean isPullDown) {
        if (isPullDown) {
            mHeaderLayout.setState(state);
        } else if (mFooterLayout.getState() != ILoadingLayout.State.NO_MORE_DATA) {
            mFooterLayout.setState(state);
        }
    }

    private boolean canPullDown(float deltaY) {
        int scrollY = getScrollY();
        return isReadyForPullDown() && (scrollY < 0 || (scrollY == 0 && deltaY > 0));
    }

    private boolean canPullUp(float deltaY) {
        int scrollY = getScrollY();
        return mPullLoadEnabled && isReadyForPullUp() && (scrollY > 0 || (scrollY == 0 && deltaY < 0));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsHandledTouchEvent = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && mIsHandledTouchEvent) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = event.getY();
                mIsHandledTouchEvent = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = event.getY() - mLastMotionY;
                // A move is taken over only past the touch slop, or at once while the header or
                // footer is already out.
                if (Math.abs(deltaY) > mTouchSlop || getScrollY() != 0) {
                    mLastMotionY = event.getY();
                    mIsHandledTouchEvent = canPullDown(deltaY) || canPullUp(deltaY);
                }
                break;
            default:
                break;
        }
        return mIsHandledTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. over an empty area.
                mLastMotionY = ev.getY();
                mIsHandledTouchEvent = false;
                handled = true;
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getY() - mLastMotionY;
                mLastMotionY = ev.getY();
                if (canPullDown(deltaY)) {
                    pullHeaderLayout(deltaY / OFFSET_RADIO);
                    handled = true;
                } else if (canPullUp(deltaY)) {
                    pullFooterLayout(deltaY / OFFSET_RADIO);
                    handled = true;
                }
                mIsHandledTouchEvent = handled;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsHandledTouchEvent) {
                    mIsHandledTouchEvent = false;
                    handled = true;
                    if (getScrollY() < 0) {
                        if (mPullDownState == ILoadingLayout.State.RELEASE_TO_REFRESH) {
                            startRefreshing();
                        } else if (!isPullRefreshing()) {
                            mPullDownState = ILoadingLayout.State.RESET;
                            onStateChanged(ILoadingLayout.State.RESET, true);
                        }
                        resetHeaderLayout();
                    } else if (getScrollY() > 0) {
                        if (mPullUpState == ILoadingLayout.State.RELEASE_TO_REFRESH) {
                            startLoading();
                        } else if (!isPullLoading()) {
                            mPullUpState = ILoadingLayout.State.RESET;
                            onStateChanged(ILoadingLayout.State.RESET, false);
                        }
                        resetFooterLayout();
                    }
                }
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * Moves the header by delta pixels (positive: further out). It cannot be pushed past its
     * hidden place. Past its full height the state becomes RELEASE_TO_REFRESH.
     */
    private void pullHeaderLayout(float delta) {
        stopSmoothScroll();
        int oldScrollY = getScrollY();
        if (delta < 0 && oldScrollY - delta >= 0) {
            scrollTo(0, 0);
            return;
        }
        scrollBy(0, -(int) delta);
        int scrollY = Math.abs(getScrollY());
        if (mHeaderHeight > 0) {
            mHeaderLayout.onPull(scrollY / (float) mHeaderHeight);
        }
        if (!isPullRefreshing()) {
            ILoadingLayout.State state = scrollY > mHeaderHeight
                    ? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH;
            if (state != mPullDownState) {
                mPullDownState = state;
                onStateChanged(state, true);
            }
        }
    }

    /**
     * Moves the footer by delta pixels (negative: further out). With no more data the footer
     * shows so, but never arms a load.
     */
    private void pullFooterLayout(float delta) {
        stopSmoothScroll();
        int oldScrollY = getScrollY();
        if (delta > 0 && oldScrollY - delta <= 0) {
            scrollTo(0, 0);
            return;
        }
        scrollBy(0, -(int) delta);
        int scrollY = Math.abs(getScrollY());
        if (mFooterHeight > 0) {
            mFooterLayout.onPull(scrollY / (float) mFooterHeight);
        }
        if (!isPullLoading() && mFooterLayout.getState() != ILoadingLayout.State.NO_MORE_DATA) {
            ILoadingLayout.State state = scrollY > mFooterHeight
                    ? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH;
            if (state != mPullUpState) {
                mPullUpState = state;
                onStateChanged(state, false);
            }
        }
    }

    /**
     * Slides the header to its place: fully out while a refresh runs, otherwise out of sight.
     */
    private void resetHeaderLayout() {
        smoothScrollTo(isPullRefreshing() ? -mHeaderHeight : 0);
    }

    /**
     * Slides the footer to its place: fully out while a load runs, otherwise out of sight.
     */
    protected void resetFooterLayout() {
        smoothScrollTo(isPullLoading() ? mFooterHeight : 0);
    }

    /**
     * Slides the footer fully out (show) or out of sight, whatever the state.
     */
    protected void smoothShowFooter(boolean show) {
        smoothScrollTo(show ? mFooterHeight : 0);
    }

    private void smoothScrollTo(int newScrollValue) {
        stopSmoothScroll();
        if (getScrollY() != newScrollValue) {
            mSmoothScrollRunnable = new SmoothScrollRunnable(getScrollY(), newScrollValue, SCROLL_DURATION);
            post(mSmoothScrollRunnable);
        }
    }

    private void stopSmoothScroll() {
        if (null != mSmoothScrollRunnable) {
            mSmoothScrollRunnable.stop();
            mSmoothScrollRunnable = null;
        }
    }

    /**
     * Scrolls from one value to another over a duration, decelerating, one step every 16 ms.
     */
    final class SmoothScrollRunnable implements Runnable {
        private final Interpolator mInterpolator = new DecelerateInterpolator();
        private final int mScrollFromY;
        private final int mScrollToY;
        private final long mDuration;
        private final long mStartTime;
        private boolean mContinueRunning = true;

        SmoothScrollRunnable(int fromY, int toY, long duration) {
            mScrollFromY = fromY;
            mScrollToY = toY;
            mDuration = duration;
            mStartTime = SystemClock.uptimeMillis();
        }

        @Override
        public void run() {
            if (!mContinueRunning) {
                return;
            }
            long elapsed = SystemClock.uptimeMillis() - mStartTime;
            int currentY;
            if (mDuration <= 0 || elapsed >= mDuration) {
                currentY = mScrollToY;
            } else {
                float fraction = mInterpolator.getInterpolation(elapsed / (float) mDuration);
                currentY = mScrollFromY - Math.round((mScrollFromY - mScrollToY) * fraction);
            }
            scrollTo(0, currentY);
            if (currentY != mScrollToY) {
                postDelayed(this, 16);
            }
        }

        void stop() {
            mContinueRunning = false;
            removeCallbacks(this);
        }
    }
}
