/*
 * Lays out a small spinner and a hint line side by side, centred in a 50 dp strip, and keeps both
 * in step with the state it is given. onStateChanged sets the spinner's visibility and the hint
 * text from the new state alone, so the same state always looks the same whatever came before it.
 */
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrovo.artist.R;

/**
 * Description：上拉加载更多的底部布局
 * <p/>
 * A spinner beside one line of text, built in code: "上拉加载更多" at rest, the loading text with
 * the spinner while more data loads, and "没有更多数据了" once the data has run out.
 */
public class FooterLoadingLayout extends LoadingLayout {

    private static final int CONTENT_HEIGHT_DP = 50;

    private ProgressBar mProgressBar;
    private TextView mHintTextView;

    public FooterLoadingLayout(Context context) {
        super(context, dp2px(context, CONTENT_HEIGHT_DP));
    }

    @Override
    protected View createLoadingView(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        // The spinner starts GONE, so it takes no room and the hint sits alone in the centre until
        // a load starts.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgressBar.setVisibility(View.GONE);
        content.addView(mProgressBar);
        mHintTextView = new TextView(context);
        mHintTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHintTextView.setTextColor(0xFF999999);
        mHintTextView.setText(R.string.pull_to_load_more_ltext);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margin stays even while the spinner is GONE, so at rest the hint sits 8 dp right of
        // true centre.
        textParams.leftMargin = dp2px(context, 8);
        content.addView(mHintTextView, textParams);
        return content;
    }

    @Override
    protected void onStateChanged(State curState, State oldState) {
        // Visibility is set for every state before the text, so leaving REFRESHING for any other
        // state hides the spinner again.
        mProgressBar.setVisibility(curState == State.REFRESHING ? View.VISIBLE : View.GONE);
        switch (curState) {
            case REFRESHING:
                mHintTextView.setText(R.string.loading);
                break;
            case NO_MORE_DATA:
                mHintTextView.setText(R.string.no_more_data);
                break;
            case RELEASE_TO_REFRESH:
                // This hint is a literal, not a string resource, unlike the other three.
                mHintTextView.setText("松开后加载更多");
                break;
            default:
                // NONE, RESET and PULL_TO_REFRESH
                mHintTextView.setText(R.string.pull_to_load_more_ltext);
                break;
        }
    }
}
