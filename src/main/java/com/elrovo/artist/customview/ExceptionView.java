/*
 * A status panel that switches between a loading state, with text and a progress indicator, and an
 * error state, with a message, an icon or both. The four child views are inflated from
 * exception_layout and looked up once in init; each show method then sets their visibility, so the
 * most recent call decides what is on screen.
 */
package com.elrovo.artist.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrovo.artist.R;

public class ExceptionView extends RelativeLayout {

    private TextView mLoadTV;

    private TextView mErrorTV;

    private View mProgressView;

    private ImageView mErrorIcon;


    public ExceptionView(Context context) {
        super(context);
        init(context);
    }

    public ExceptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * attachToRoot true makes the inflated views children of this layout so findViewById finds
     * them; in the layout editor preview this is skipped and all four fields stay null.
     */
    private void init(Context context) {
        if(isInEditMode())
            return;
        LayoutInflater.from(context).inflate(R.layout.exception_layout, this,true);
        mLoadTV = (TextView) findViewById(R.id.loading_tv);
        mErrorTV = (TextView) findViewById(R.id.error_tv);
        mProgressView = findViewById(R.id.progress_view);
        mErrorIcon = (ImageView) findViewById(R.id.error_icon);
    }


    /**
     * 显示图片，没有文字
     * @param drawable resource图片
     */
    public void showErrorImage(int drawable){
        mLoadTV.setVisibility(GONE);
        mProgressView.setVisibility(GONE);
        // INVISIBLE keeps the text's space in the layout while its old text is cleared.
        mErrorTV.setVisibility(INVISIBLE);
        mErrorIcon.setVisibility(VISIBLE);
        mErrorIcon.setImageResource(drawable);
        mErrorTV.setText("");
    }
    /**
     * 显示图片和文字
     * @param drawable resource图片
     */
    public void showErrorImage(int drawable,String text){
        mLoadTV.setVisibility(GONE);
        mProgressView.setVisibility(GONE);
        mErrorTV.setVisibility(VISIBLE);
        mErrorIcon.setVisibility(VISIBLE);
        mErrorIcon.setImageResource(drawable);
        // Only this method sets the text colour; the other error methods keep whatever colour the
        // text already has.
        mErrorTV.setTextColor(getResources().getColor(R.color.gray_text_color));
        mErrorTV.setText(text);
    }

    /**
     * 显示加载中的文字和进度条
     */
    public void showLoadingView() {
        mLoadTV.setVisibility(VISIBLE);
        mProgressView.setVisibility(VISIBLE);
        if (mErrorIcon.getVisibility() == VISIBLE)
            mErrorIcon.setVisibility(GONE);
        mErrorTV.setVisibility(INVISIBLE);
    }

    /**
     * 展示错误信息
     * @param message 错误信息
     */
    public void showErrorView(String message) {
        // The icon is not touched here, so an icon left visible by showErrorImage stays beside the
        // new message.
        mLoadTV.setVisibility(GONE);
        mProgressView.setVisibility(GONE);
        mErrorTV.setVisibility(VISIBLE);
        mErrorTV.setText(message);
    }

    public void showErrorView(int resid) {
        mLoadTV.setVisibility(GONE);
        mProgressView.setVisibility(GONE);
        mErrorTV.setVisibility(VISIBLE);
        mErrorTV.setText(resid);
    }

}
