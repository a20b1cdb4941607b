/*
 * Reports when a finger goes down on or lifts from this layout, as seen by onInterceptTouchEvent,
 * both to a listener and through isHandTouch, without changing how touches reach its children.
 */
package com.elrovo.artist.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class BannerView extends RelativeLayout{

	/**
	 * True between a down event and the next up or cancel event seen here.
	 */
	private boolean isHandTouch = false; 
	
	private OnHandTouchListener l;
	
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BannerView(Context context){
		super(context);
	}
	
	public interface OnHandTouchListener{
		void onHandTouch(View v);
		void onHandUp(View v);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			isHandTouch = true;
			if(null != l){
				l.onHandTouch(this);
			}
		}
			
		if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
			isHandTouch = false;
			if(null != l){
				l.onHandUp(this);
			}
		}
			
		// Deferring to the superclass keeps interception unchanged, so this method only observes
		// the events.
		return super.onInterceptTouchEvent(ev);
	}
	
	public boolean isHandTouch(){
		return isHandTouch;
	}
	
	public void setOnHandTouchListener(OnHandTouchListener hl){
		this.l = hl;
	}
}
