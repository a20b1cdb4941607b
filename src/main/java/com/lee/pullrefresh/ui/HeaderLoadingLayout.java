/*
 * Builds a centred row of a 32 dp square, where a drawn arrow and a spinner overlap, and a column
 * holding the hint and an optional last-updated line. The three hints are read from resources when
 * the view is built and kept in fields, so setPullLabel and setReleaseLabel can replace them
 * later. onStateChanged picks the hint for the new state and either turns the arrow through
 * ImageViewRotationHelper (0 points down, 180 up) or swaps it for the spinner while refreshing. A
 * replaced label shows at once only when the current state is the one that uses it.
 */
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrovo.artist.R;

/**
 * Description：下拉刷新的头部布局
 * <p/>
 * An arrow (a spinner while refreshing) beside the hint and the last-updated time, all built in
 * code. The arrow points down while pulling and turns up once releasing would refresh.
 */
public class HeaderLoadingLayout extends LoadingLayout {

    /**
     * Height of the content, without the padding that setHeadPadding may add on top.
     */
    private static final int CONTENT_HEIGHT_DP = 60;

    private ImageView mArrowImageView;
    private ImageViewRotationHelper mArrowRotationHelper;
    private ProgressBar mProgressBar;
    private TextView mHintTextView;
    private TextView mTimeTextView;
    private CharSequence mPullLabel;
    private CharSequence mReleaseLabel;
    private CharSequence mRefreshingLabel;

    public HeaderLoadingLayout(Context context) {
        super(context, dp2px(context, CONTENT_HEIGHT_DP));
    }

    @Override
    protected View createLoadingView(Context context) {
        mPullLabel = context.getString(R.string.pull_to_refresh);
        mReleaseLabel = context.getString(R.string.release_to_refresh);
        mRefreshingLabel = context.getString(R.string.refreshing);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);

        // The arrow and the spinner share one spot; only one of them shows at a time.
        int iconSize = dp2px(context, 32);
        FrameLayout iconLayout = new FrameLayout(context);
        mArrowImageView = new ImageView(context);
        mArrowImageView.setImageDrawable(createArrowDrawable(context));
        mArrowImageView.setScaleType(ImageView.ScaleType.CENTER);
        iconLayout.addView(mArrowImageView, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
        mArrowRotationHelper = new ImageViewRotationHelper(mArrowImageView);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // The spinner starts hidden so the arrow shows in the NONE state; showArrow and the
        // REFRESHING case swap the two.
        mProgressBar.setVisibility(View.INVISIBLE);
        iconLayout.addView(mProgressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        content.addView(iconLayout, new LinearLayout.LayoutParams(iconSize, iconSize));

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mHintTextView = new TextView(context);
        mHintTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mHintTextView.setTextColor(0xFF666666);
        mHintTextView.setText(mPullLabel);
        textLayout.addView(mHintTextView);
        mTimeTextView = new TextView(context);
        mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTimeTextView.setTextColor(0xFF999999);
        // The time line stays hidden until setLastUpdatedLabel gets non-empty text, so at first
        // the hint alone is centred beside the icon.
        mTimeTextView.setVisibility(View.GONE);
        textLayout.addView(mTimeTextView);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = dp2px(context, 10);
        content.addView(textLayout, textParams);
        return content;
    }

    /**
     * A grey arrow pointing down, drawn from a path: a shaft and a head on a 24 x 24 grid.
     */
    private static ShapeDrawable createArrowDrawable(Context context) {
        // On the 24 x 24 grid the shaft runs from x 10 to 14 and y 2 to 13, and the head widens to
        // x 5 to 19 at y 13 and meets at its tip (12, 22).
        Path path = new Path();
        path.moveTo(10, 2);
        path.lineTo(14, 2);
        path.lineTo(14, 13);
        path.lineTo(19, 13);
        path.lineTo(12, 22);
        path.lineTo(5, 13);
        path.lineTo(10, 13);
        path.close();
        // PathShape scales the 24 x 24 grid to the drawable's bounds; with a 24 dp intrinsic size
        // and ScaleType.CENTER the arrow is drawn at 24 dp in the middle of the 32 dp view.
        ShapeDrawable arrow = new ShapeDrawable(new PathShape(path, 24, 24));
        arrow.getPaint().setColor(0xFF999999);
        arrow.getPaint().setStyle(Paint.Style.FILL);
        arrow.getPaint().setAntiAlias(true);
        int size = dp2px(context, 24);
        arrow.setIntrinsicWidth(size);
        arrow.setIntrinsicHeight(size);
        return arrow;
    }

    /**
     * An empty or null label hides the time line; otherwise it reads "最后更新时间：" and the label.
     */
    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        if (TextUtils.isEmpty(label)) {
            mTimeTextView.setVisibility(View.GONE);
        } else {
            // Joining the prefix and label turns the label into a plain String, so any styling on
            // the label is lost.
            mTimeTextView.setText(getContext().getString(R.string.last_update_time) + label);
            mTimeTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
        State state = getState();
        // These are the states the default branch of onStateChanged covers; during
        // RELEASE_TO_REFRESH or REFRESHING the new label is only stored and shows on the next
        // change to such a state.
        if (state != State.RELEASE_TO_REFRESH && state != State.REFRESHING) {
            mHintTextView.setText(pullLabel);
        }
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
        // In any other state the new label is only stored and shows the next time
        // RELEASE_TO_REFRESH is entered.
        if (getState() == State.RELEASE_TO_REFRESH) {
            mHintTextView.setText(releaseLabel);
        }
    }

    @Override
    protected void onStateChanged(State curState, State oldState) {
        switch (curState) {
            case RELEASE_TO_REFRESH:
                showArrow(180);
                mHintTextView.setText(mReleaseLabel);
                break;
            case REFRESHING:
                // The arrow keeps its rotation while hidden; showArrow always sets a rotation
                // afresh, so an up arrow from before the refresh never shows afterwards.
                mArrowImageView.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                mHintTextView.setText(mRefreshingLabel);
                break;
            default:
                // NONE, RESET and PULL_TO_REFRESH (and NO_MORE_DATA, which a header never gets)
                // all show the down arrow and the pull hint.
                showArrow(0);
                mHintTextView.setText(mPullLabel);
                break;
        }
    }

    /**
     * The spinner is hidden here too, so every way out of REFRESHING brings the arrow back.
     */
    private void showArrow(float rotation) {
        mProgressBar.setVisibility(View.INVISIBLE);
        mArrowImageView.setVisibility(View.VISIBLE);
        mArrowRotationHelper.setRotation(rotation);
    }
}
