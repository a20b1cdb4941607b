package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Description：刷新头部和底部布局的基类
 * <p/>
 * Holds one content view of a fixed height, built in code by the subclass, and the current
 * state. A state change is passed to onStateChanged only when the state really changes.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

    private final View mContainer;
    /**
     * Height of the content view in pixels, without this layout's padding.
     */
    private final int mContentHeight;
    private State mCurState = State.NONE;

    public LoadingLayout(Context context, int contentHeight) {
        super(context);
        mContentHeight = contentHeight;
        mContainer = createLoadingView(context);
        addView(mContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));
    }

    /**
     * Builds the content view. Called once, from the constructor, before the subclass's own
     * fields are initialised: the views it keeps must be fields without initialisers.
     */
    protected abstract View createLoadingView(Context context);

    /**
     * Shows the state: the old one is passed too, so a subclass can tell for example a return
     * from RELEASE_TO_REFRESH to PULL_TO_REFRESH.
     */
    protected abstract void onStateChanged(State curState, State oldState);

    /**
     * Shows or hides the content. A hidden layout measures only its padding, so as a list row it
     * takes no room.
     */
    public void show(boolean show) {
        mContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setState(State state) {
        if (mCurState != state) {
            State oldState = mCurState;
            mCurState = state;
            onStateChanged(state, oldState);
        }
    }

    @Override
    public State getState() {
        return mCurState;
    }

    @Override
    public int getContentSize() {
        return mContentHeight + getPaddingTop() + getPaddingBottom();
    }

    @Override
    public void onPull(float scale) {
    }

    /**
     * Sets the text under the hint that tells when the data was last updated. Layouts without
     * such a line ignore it.
     */
    public void setLastUpdatedLabel(CharSequence label) {
    }

    /**
     * Sets the hint shown while pulled but not yet far enough. Layouts without it ignore it.
     */
    public void setPullLabel(CharSequence pullLabel) {
    }

    /**
     * Sets the hint shown once releasing would refresh. Layouts without it ignore it.
     */
    public void setReleaseLabel(CharSequence releaseLabel) {
    }

    /**
     * dp to pixels at this display's density. For example, 60 dp at density 2 gives 120 px.
     */
    protected static int dp2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
