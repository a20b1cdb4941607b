package com.elrovo.artist.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ScrollView;

/**
 * A ScrollView that reports, each time scrolling comes to rest, which item is at the top of the
 * visible area. The items are the rows of the first visible AdapterView inside it (a list whose
 * height was stretched to all its rows, so the scroll view does the scrolling), or, when it holds
 * no such list, the children of its content view.
 */
public class CustomScrollView extends ScrollView {

	/** Scrolling counts as finished once the position has not changed for this long. */
	private static final long SCROLL_END_DELAY = 100;

	private OnVisibleItemChangedListener mItemChangedListener;

	private final Runnable mScrollEndCheck = new Runnable() {
		@Override
		public void run() {
			notifyVisibleItem();
		}
	};

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnVisiableItemChangedListener(OnVisibleItemChangedListener listener) {
		this.mItemChangedListener = listener;
	}

	/**
	 * Every scroll step (drag, fling or fullScroll) restarts the timer, so the check runs once,
	 * after the last step.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mItemChangedListener != null) {
			removeCallbacks(mScrollEndCheck);
			postDelayed(mScrollEndCheck, SCROLL_END_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mScrollEndCheck);
		super.onDetachedFromWindow();
	}

	private void notifyVisibleItem() {
		if (mItemChangedListener == null || getChildCount() == 0) {
			return;
		}
		View content = getChildAt(0);
		int visibleTop = getScrollY();
		AdapterView<?> list = findVisibleAdapterView(content);
		if (list != null) {
			int first = list.getFirstVisiblePosition();
			int rows = list.getChildCount();
			for (int i = 0; i < rows; i++) {
				View row = list.getChildAt(i);
				if (topInContent(row) + row.getHeight() > visibleTop) {
					first = list.getFirstVisiblePosition() + i;
					break;
				}
			}
			mItemChangedListener.onVisibleItemChanged(first, list.getCount());
		} else if (content instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) content;
			int first = 0;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (content.getTop() + child.getBottom() > visibleTop) {
					first = i;
					break;
				}
			}
			mItemChangedListener.onVisibleItemChanged(first, group.getChildCount());
		}
	}

	/** Depth-first search for the first shown AdapterView. */
	private AdapterView<?> findVisibleAdapterView(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof AdapterView) {
			return (AdapterView<?>) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				AdapterView<?> found = findVisibleAdapterView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The top of a descendant, measured from the top of this scroll view's content. */
	private int topInContent(View view) {
		int top = view.getTop();
		ViewParent parent = view.getParent();
		while (parent instanceof View && parent != this) {
			View p = (View) parent;
			top += p.getTop() - p.getScrollY();
			parent = p.getParent();
		}
		return top;
	}

	/**
	 * 滚动停止时回调
	 */
	public interface OnVisibleItemChangedListener {

		/**
		 * @param firstVisibleItem 可见区域顶部的条目位置
		 * @param totalItemCount 条目总数
		 */
		void onVisibleItemChanged(int firstVisibleItem, int totalItemCount);
	}
}
