package com.elrovo.artist.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elrovo.utils.LogUtil;

/**
 * 画廊用的ViewPager。页面里是可缩放的PhotoView,多指缩放时ViewPager取触点
 * 可能抛出IllegalArgumentException(pointerIndex out of range),这里吞掉该异常,
 * 本次事件当作未处理。
 */
public class CustomViewPager extends ViewPager {

	public static final String TAG = "CustomViewPager";

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			LogUtil.e(TAG, "onInterceptTouchEvent:" + e.getMessage());
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			LogUtil.e(TAG, "onTouchEvent:" + e.getMessage());
			return false;
		}
	}
}
