package com.elrovo.artist.customview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自动跑马灯的TextView。TextView只在获得焦点时滚动,这里总是报告有焦点,
 * 所以单行、ellipsize="marquee"的文字不用点击就一直滚动。
 */
public class AutoMarqueeTextView extends TextView {

	public AutoMarqueeTextView(Context context) {
		super(context);
	}

	public AutoMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return true;
	}

	/**
	 * Losing focus would stop the marquee, so only gaining focus is passed on.
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		if (focused) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}

	/**
	 * Same for the window: the marquee keeps running when a dialog takes the window focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (hasWindowFocus) {
			super.onWindowFocusChanged(hasWindowFocus);
		}
	}
}
