/*
 * Overlays up to five comment tags at random positions on a picture. showCommentTag clears the
 * view and draws random points, rejecting any whose y lies within 30dp of an already placed tag;
 * checkExits makes that test, and hasFreeRow decides when to stop. Each accepted point goes to
 * createCommentTag, which clamps it inside the picture, creates a point view and builds either a
 * voice tag or a text tag. Each tag carries the commenter's avatar pulsing in a looping animation
 * and is added as a child. The point views are kept in mPointViews, which the show and hide
 * methods walk by matching each view's tag against an id.
 */
package com.elrovo.artist.customview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.PublicDetailBean;
import com.elrovo.constance.YKConstance.QiNiu;
import com.elrovo.utils.CommonUtils.PhoneUtil;
import com.elrovo.utils.LogUtil;

import java.util.ArrayList;
import java.util.Random;

public class CommentView extends RelativeLayout{

	public static final String TAG = "CommentView";
	
	/**
	 * Picture size from PhoneUtil.getPICSize; the tag builders read it again if it is still 0.
	 */
	private int PIC_WIDTH;
	private int PIC_HEIGHT;
	private OnTagClickListener mClickListener;
	/**
	 * These margins are static, so every CommentView shares them; TOP_MARGIN starts at 0, and the
	 * first tag built sets it to 8dp for all instances.
	 */
	private static int RIGHT_TAG_MARGIN = 5;
	private static int LEFT_TAG_MARGIN = 30;
	private static int TOP_MARGIN = 0;
	/**
	 * Views walked by the show and hide methods, which compare each view's tag to an id as a
	 * String.
	 */
	private ArrayList<View> mPointViews;
	private ArrayList<TextView> mDescViews; 
	private ArrayList<Point> mTagPoints;
	private Animation breathAnima;
	
	public CommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CommentView(Context context){
		super(context);
		init();
	}
	
	private void init(){
		this.mPointViews = new ArrayList<View>();
		this.mDescViews = new ArrayList<TextView>();
		mTagPoints = new ArrayList<Point>();
		WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		PIC_WIDTH = PhoneUtil.getPICSize(manager).x;
		PIC_HEIGHT = PhoneUtil.getPICSize(manager).y;
		breathAnima = AnimationUtils.loadAnimation(getContext(), R.anim.breathe_anima);
		setLayoutParams(new LayoutParams(-2, -2));
	}
	
	public interface OnTagClickListener{
		void onClick(PublicDetailBean.Data descData);
	}
	
	/**
	 * Makes visible only the description view whose tag equals id, and marks as selected only the
	 * point whose tag equals id.
	 */
	private void updataDescView(String id){
		for(View v : mDescViews){
			String tag = (String) v.getTag();
			if(tag.equals(id))
				v.setVisibility(VISIBLE);
			else
				v.setVisibility(GONE);
		}
		
		for(View v : mPointViews){
			String tag = (String) v.getTag();
			if(tag.equals(id))
				v.findViewById(R.id.point_btn).setSelected(true);
			else
				v.findViewById(R.id.point_btn).setSelected(false);
		}
	}
	
	/**
	 * Hides every point except the one tagged tag, highlights that one with a selected white
	 * button, then syncs the description views.
	 */
	public void showPointByTag(String tag){
		for(View pv : mPointViews){
			String mTag = (String) pv.getTag();
			if(mTag.equals(tag)){
				pv.setVisibility(VISIBLE);
				pv.findViewById(R.id.point_btn).setSelected(true);
				((Button)pv.findViewById(R.id.point_btn)).setTextColor(Color.WHITE);
			}
			else
				pv.setVisibility(GONE);
		}
		updataDescView(tag);
	}
	
	public void showAllPoint(){
		if(null == mPointViews || mPointViews.size()<=0)
			return;
		for(View view : mPointViews){
			view.setVisibility(VISIBLE);
		}
	}
	
	public void hideAllPoint(){
		if(null == mPointViews || mPointViews.size()<=0)
			return;
		for(View view : mPointViews){
			view.setVisibility(GONE);
		}
	}
	
	public void clearPoint(){
		
	}
	
	/**
	 * Hides only the first point whose tag matches and stops the search there.
	 */
	public void hideCurrentPoint(String id){
		if(null == mPointViews || mPointViews.size()<=0)
			return;
		for(View view : mPointViews){
			String cId = (String) view.getTag();
			if(cId.equals(id)){
				view.setVisibility(GONE);
				break;
			}
		}
	}
	
	public void setOnTagClickListener(OnTagClickListener listener){
		this.mClickListener = listener;
	}
	
	/**
	 * Builds a clickable tag that reports data to mClickListener, fades it in with image_show_anim
	 * and adds it at wrap-content size with no margins.
	 */
	private void showLeftTag(final int pointX, final int pointY,final PublicDetailBean.Data data){
		if(TextUtils.isEmpty(data.text))
			return;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		final TextView leftTag = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.left_tag_view, null);
		if(TOP_MARGIN == 0)
			TOP_MARGIN = PhoneUtil.dpToPx(getResources(), 8);
		String text = "输入点评内容";
		TextPaint paint = leftTag.getPaint();
		if(TextUtils.isEmpty(data.text))
			leftTag.setHint(text);
		else{
			text = data.text.trim();
		}
		leftTag.setTextColor(getResources().getColor(R.color.fource_color));
		// LEFT_TAG_MARGIN is overwritten with 25dp here, replacing its initial 30 for every
		// instance.
		LEFT_TAG_MARGIN = PhoneUtil.dpToPx(getResources(), 25);
		paint.measureText(text);
		leftTag.setLayoutParams(params);
		leftTag.setText(data.text);
		leftTag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null != mClickListener)
					mClickListener.onClick(data);
			}
		});
		leftTag.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_show_anim));
		addView(leftTag);
	}
	
	private void showRightTag(int pointX, int pointY,final PublicDetailBean.Data data){
		if(TextUtils.isEmpty(data.text))
			return;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		final TextView rightTag = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.right_tag_view, null);
		if(TextUtils.isEmpty(data.text))
			rightTag.setHint("输入点评内容");
		rightTag.setTextColor(getResources().getColor(R.color.fource_color));
		if(TOP_MARGIN == 0)
			TOP_MARGIN = PhoneUtil.dpToPx(getResources(), 8);
		int pointRound = PhoneUtil.dpToPx(getResources(), 8);
		// Places the tag to the right of the point: for pointX 100 at a density where 8dp is 16px,
		// leftMargin is 100 + 16 + 5 = 121, and topMargin lifts the tag 8dp above pointY.
		params.leftMargin = pointX + pointRound + RIGHT_TAG_MARGIN;
		params.topMargin = pointY - TOP_MARGIN;
		rightTag.setLayoutParams(params);
		rightTag.setText(data.text);
		rightTag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null != mClickListener)
					mClickListener.onClick(data);
			}
		});
		
		rightTag.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_show_anim));
		addView(rightTag);
	}
	
	/**
	 * Builds a voice tag at the given point: an avatar, duration text wired to l, and a looping
	 * pulse on the avatar.
	 */
	private void showVoiceTag(final int mx,final int my,final PublicDetailBean.Data data, final View.OnClickListener l){
		if(null == data)
			return;
		LogUtil.i(TAG, "创建语音标签:x= "+mx+";y= "+my+";时长= "+data.voc.len);
		int x = mx,y = my;
		final LinearLayout rootView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.voice_tag_layout, null);
		// Returning true consumes every touch on the tag's background, so it does not reach views
		// beneath.
		rootView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		final TextView leftTag = (TextView) rootView.findViewById(R.id.voice_duration_tv);
		
		final OvalImageView headOIV = (OvalImageView) rootView.findViewById(R.id.head_ovi);
		String headKey = data.user.avatar;
		// Avatar keys are turned into a URL on QiNiu.HOST with the -AvatarThumb suffix; a key that
		// already starts with http is used as it is.
		String headPath = QiNiu.HOST+headKey+"-AvatarThumb";
		if(!TextUtils.isEmpty(headKey) && headKey.startsWith("http"))
			headPath = headKey;
		ImageLoader.getInstance().displayImage(headPath, headOIV);

		if(TOP_MARGIN == 0)
			TOP_MARGIN = PhoneUtil.dpToPx(getResources(), 8);
		
		// x is capped at half the picture width, so with PIC_WIDTH 1080 an x of 800 becomes 540; y
		// is not clamped here.
		int MAX_X = PIC_WIDTH/2;
		if(x>MAX_X)
			x = MAX_X;
		
		if(LEFT_TAG_MARGIN == 0)
			LEFT_TAG_MARGIN = PhoneUtil.dpToPx(getResources(), 25);
		rootView.setX(x);
		rootView.setY(y);
		// The duration is printed with two apostrophes, so len 12 shows as 12''.
		leftTag.setText(String.format("%d''", data.voc.len));
		leftTag.setOnClickListener(l);
		// Restarting the animation in onAnimationEnd makes the breathing loop. Each tag loads its
		// own instance, so its listener is not shared with other tags.
		final Animation headAnima = AnimationUtils.loadAnimation(getContext(), R.anim.breathe_anima);
		headAnima.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				headOIV.startAnimation(animation);
			}
		});
		// Tapping the head stops its animation and removes its listener. Other tags keep
		// breathing.
		headOIV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.clearAnimation();
				headAnima.setAnimationListener(null);
			}
		});
		headOIV.startAnimation(headAnima);
		addView(rootView);
	}
	
	/**
	 * Same structure as showVoiceTag, but shows the trimmed comment text on one line, ellipsized
	 * at the end, and returns early when the text is empty.
	 */
	private void showTextTag(final int mx,final int my,final PublicDetailBean.Data data, final View.OnClickListener l){
		if(TextUtils.isEmpty(data.text))
			return;
		LogUtil.i(TAG, "创建文字标签:x= "+mx+";y= "+my+";text= "+data.text);
		int x = mx,y = my;
		final LinearLayout rootView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.text_tag_layout, null);
		rootView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		final TextView leftTag = (TextView) rootView.findViewById(R.id.text_content_tv);
		
		final OvalImageView headOIV = (OvalImageView) rootView.findViewById(R.id.head_ovi);
		String headKey = data.user.avatar;
		String headPath = QiNiu.HOST+headKey+"-AvatarThumb";
		if(!TextUtils.isEmpty(headKey) && headKey.startsWith("http"))
			headPath = headKey;
		ImageLoader.getInstance().displayImage(headPath, headOIV);

		if(TOP_MARGIN == 0)
			TOP_MARGIN = PhoneUtil.dpToPx(getResources(), 8);
		
		if(PIC_WIDTH == 0){
			PIC_WIDTH = PhoneUtil.getPICSize((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).x;
		}
		
		String text = data.text;
		if(!TextUtils.isEmpty(data.text))
			text = data.text.trim();
		int MAX_X = PIC_WIDTH/2;
		if(x>MAX_X)
			x = MAX_X;
		
		// x is kept between 10dp and half the picture width: at density 2 an x of 5 becomes 20,
		// and with PIC_WIDTH 1080 an x of 700 becomes 540.
		final int LEFT_PADDING = PhoneUtil.dpToPx(getResources(), 10);
		if(x < LEFT_PADDING)
			x = LEFT_PADDING;
		// setMaxEms(8) limits the width to eight ems, and setSingleLine with END ellipsizing cuts
		// longer text with an ellipsis.
		leftTag.setMaxEms(8);
		rootView.setX(x);
		rootView.setY(y);
		leftTag.setText(text);
		leftTag.setSingleLine();
		leftTag.setEllipsize(TruncateAt.END);
		leftTag.setOnClickListener(l);
		final Animation headAnima = AnimationUtils.loadAnimation(getContext(), R.anim.breathe_anima);
		headAnima.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				headOIV.startAnimation(animation);
			}
		});
		headOIV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.clearAnimation();
				headAnima.setAnimationListener(null);
			}
		});
		headOIV.startAnimation(headAnima);
		addView(rootView);
	}
	
	/**
	 * Clamps the point inside the picture, then builds the voice or text tag at that point and
	 * returns a separate point view for the caller to add.
	 */
	private View createCommentTag(int x,int y,final PublicDetailBean.Data data,final View.OnClickListener l){
		final ImageView mPointView = new ImageView(getContext());
		int pointX,pointY;
		pointX = x;
		pointY = y;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2,-2);
		int PADDING = PhoneUtil.dpToPx(getResources(), 15);
		WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		if(PIC_HEIGHT == 0)
			PIC_HEIGHT = PhoneUtil.getPICSize(manager).y;
		if(PIC_WIDTH == 0)
			PIC_WIDTH = PhoneUtil.getPICSize(manager).x;
		// The point stays 15dp inside every edge: at density 3 PADDING is 45, so with PIC_WIDTH
		// 1080 an x of 1070 becomes 1035 and an x of 10 becomes 45; y is clamped the same way
		// against PIC_HEIGHT.
		int HOR_PADDING = PIC_WIDTH - PADDING;
		// PIC_HEIGHT is read again on every call, overriding the value checked just above.
		PIC_HEIGHT = PhoneUtil.getPICSize(manager).y;
		int VER_PADDING = PIC_HEIGHT - PADDING;
		if(pointX > HOR_PADDING){
			pointX = HOR_PADDING;
		}else if(pointX < PADDING){
			pointX = PADDING;
		}
		if(pointY > VER_PADDING){
			pointY = VER_PADDING;
		}else if(pointY < PADDING){
			pointY = PADDING;
		}
		// setX and setY exist from API 11; older versions position the view with margins instead.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			mPointView.setX(pointX);
			mPointView.setY(pointY);
        } else {
        	lp.leftMargin = pointX;
			lp.topMargin = pointY;
			mPointView.setLayoutParams(lp);
        }
		mPointView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// An m of 1 selects a voice tag; any other value builds a text tag.
		boolean isVoice = data.m==1?true:false;
		if(isVoice){
			showVoiceTag(pointX, pointY, data, l);
		}else
			showTextTag(pointX, pointY, data, l);
		return mPointView;
	}
	
	/**
	 * Empty or null data leaves the current views untouched. Otherwise all children are removed,
	 * and mTagPoints and mPointViews are rebuilt.
	 */
	public void showCommentTag(ArrayList<PublicDetailBean.Data> data,int width,int height,View.OnClickListener voiceOnclick,View.OnClickListener textOnclick){
		if(null == data || data.size() == 0)
			return;
		// Clears all children, including the tags added by showVoiceTag and showTextTag, before
		// placing new ones.
		removeAllViews();
		mPointViews.clear();
		LogUtil.i(TAG, "标签控件width= "+width+";height= "+height);
		mTagPoints = new ArrayList<Point>();
		Random random = new Random();
		Point p;
		int count = 0;
		for(PublicDetailBean.Data mTagData : data){
			if(count < 5){
				count++;
				// random.nextInt throws IllegalArgumentException unless width and height are both
				// above 0.
				p = new Point(random.nextInt(width), random.nextInt(height));
				// Draws again until y is at least 30dp from every placed tag. If height has no
				// row left that is far enough from the placed tags, no more tags are placed.
				if(!hasFreeRow(height))
					break;
				while(checkExits(p)){
					p = new Point(random.nextInt(width), random.nextInt(height));
				}
				// Voice tags get voiceOnclick and all others get textOnclick; createCommentTag
				// adds the tag itself, and the point view is added here.
				final View mTagBtn = createCommentTag(p.x, p.y, mTagData,mTagData.m==1?voiceOnclick:textOnclick);
				mTagPoints.add(p);
				this.mPointViews.add(mTagBtn);
				addView(mTagBtn);
			}else
				break;
		}
	}
	
	/**
	 * Plain mutable x and y pair, distinct from android.graphics.Point.
	 */
	class Point{
		public int x;
		public int y;
		public Point(int x ,int y){
			this.x = x;
			this.y = y;
		}
	}
	
	/**
	 * True when p's y lies within 30dp of any placed point; x is ignored. At density 2 PADD_Y is
	 * 60, so with a point at y 200 a candidate at y 250 is rejected and one at y 260 is accepted.
	 */
	private boolean checkExits(Point p){
		boolean isExists = false;
		int PADD_Y = PhoneUtil.dpToPx(getResources(), 30);
		for(Point point : mTagPoints){
			if(Math.abs(point.y - p.y) < PADD_Y){
				isExists = true;
				break;
			}
		}
		return isExists;
	}
	
	/**
	 * Tries every y from 0 to height - 1 and returns true at the first one checkExits accepts, so
	 * the retry loop in showCommentTag always has a row it can land on.
	 */
	private boolean hasFreeRow(int height){
		for(int y = 0; y < height; y++){
			if(!checkExits(new Point(0, y)))
				return true;
		}
		return false;
	}
}
