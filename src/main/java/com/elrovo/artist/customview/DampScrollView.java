/*
 * Scroll view that stretches a header ImageView as the user drags and animates it back when the
 * finger lifts. On ACTION_DOWN it records the image's geometry and builds a DampHeightCalculator.
 * Each ACTION_MOVE asks that calculator for a new height and applies it through the layout params
 * when it stays in range. ACTION_UP starts a 500 ms Scroller run from the current bottom back to
 * the height saved at down, and computeScroll replays that run frame by frame. setImageView must
 * be called before touches arrive, since touch handling reads imageView.
 */
package com.elrovo.artist.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.elrovo.util.LogUtils;

/**
 * 拉伸图片实现弹性头尾的view
 *
 */
public class DampScrollView extends ScrollView {
	float touchX;
	float touchY;
	float downX;
	float downY;

	ImageView imageView;
	DampHeightCalculator dampCalculator;

	int downLeft;
	int downBottom;
	int viewWidth;
	int viewHeight;
	int imageHeight;
	boolean released;
	private Scroller scroller;


	public DampScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public DampScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public DampScrollView(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// 回弹动画未结束时不处理拉伸
		if (!scroller.isFinished()) {
			return super.onTouchEvent(ev);
		}
		touchX = ev.getX();
		touchY = ev.getY();
		int top = imageView.getTop();
		switch (action) {
			case MotionEvent.ACTION_MOVE:
				LogUtils.debug("", "currll Y= " + scroller.getCurrY());
				// Stretching is skipped while the image is hidden or scrolled partly above the
				// view's top edge.
				if (!imageView.isShown() || imageView.getTop() - getScrollY() < 0) {
					break;
				}
				if (dampCalculator != null) {
					int imageViewHeight = dampCalculator.calculateHeight(touchY - downY);
					// The new height applies only between the bottom recorded at down and 200 px
					// below the image's current bottom; with downBottom 300 and an unchanged
					// bottom, 300 to 500 is accepted.
					if (imageViewHeight >= downBottom && (imageViewHeight) <= imageView.getBottom() + 200) {
						ViewGroup.LayoutParams localLayoutParams = imageView.getLayoutParams();
						localLayoutParams.height = imageViewHeight;
						imageView.setLayoutParams(localLayoutParams);
					}
				}
				released = false;
				break;
			case MotionEvent.ACTION_UP:
				released = true;
				// The animation moves x to 0 and y from the current bottom to imageHeight; a
				// bottom of 450 with imageHeight 300 gives dy -150 over 500 ms.
				scroller.startScroll(imageView.getLeft(), imageView.getBottom(), 0 - imageView.getLeft(),
						imageHeight - imageView.getBottom(), 500);
				invalidate();
				break;
			case MotionEvent.ACTION_DOWN:
				downLeft = imageView.getLeft();
				downBottom = imageView.getBottom();
				viewWidth = getWidth();
				viewHeight = getHeight();
				imageHeight = imageView.getHeight();
				downX = touchX;
				downY = touchY;
				dampCalculator = new DampHeightCalculator(this, imageView.getLeft(), imageView.getBottom(), imageView
						.getLeft(), imageView.getBottom() + 200);
				break;
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int currX = scroller.getCurrX();
			int currY = scroller.getCurrY();
			// Each frame lays the image out directly, with its bottom at the scroller's current y.
			imageView.layout(0, 0, currX + imageView.getWidth(), currY);
			invalidate();
			if (!scroller.isFinished()) {
				// Layout params follow the animation only after release and while y is above 200.
				if (released && currY > 200) {
					ViewGroup.LayoutParams localLayoutParams = imageView.getLayoutParams();
					localLayoutParams.height = currY;
					imageView.setLayoutParams(localLayoutParams);
				}
			}
		}
	}
}
