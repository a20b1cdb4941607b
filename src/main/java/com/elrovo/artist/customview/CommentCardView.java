/*
 * Card for one photo under review, showing the photo, a status badge, a score in a custom font, a
 * view count and a dark mask. The constructors inflate comment_card_item, and init binds the child
 * views. The mask methods read the fields statu and isHasScore, so the score and status shown
 * after the mask is lifted depend on what setPhotoScore and the status setters stored earlier.
 */
package com.elrovo.artist.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrovo.artist.R;

public class CommentCardView extends RelativeLayout{
	
	public static final String TAG = "CommentCardView";
	
	private ImageView mImageView;					//照片
	private ImageView mStatuImageView;				//点评状态
	private View mBlackView;						//低层黑色的蒙版
	private TextView mStatuTextTV;					//点评状态
	private TextView mScoreTV;						//点评得分
	private TextView mViewCountTV;					//评论数
	private View mStatuView;
	private boolean isHasScore;
	private int statu = -1;							//图片点评状态
	//0: 等待点评,1: 发布中,2: 已点评,3: 已拒绝   -1：失败
	
	public CommentCardView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.comment_card_item, this, true);
		init();
	}
	
	public CommentCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.comment_card_item, this, true);
		init();
	}
	
	/**
	 * Re-binds the views and resets the stored status and score flag, but leaves the text and
	 * visibility already on screen as they are.
	 */
	public void clearCacheData(){
		//清除缓存数据和状态
		init();
		statu = -1;
		isHasScore = false;
	}
	
	private void init(){
		mImageView = (ImageView) findViewById(R.id.card_image_iv);
		mStatuImageView = (ImageView) findViewById(R.id.statu_iv);
		mStatuTextTV = (TextView) findViewById(R.id.statu_text_tv);
		mScoreTV = (TextView) findViewById(R.id.score_tv);
		mStatuView = findViewById(R.id.statu_view);
		mBlackView = findViewById(R.id.low_black_view);
		mViewCountTV = (TextView) findViewById(R.id.review_count_tv);
		// The font is read from assets each time init runs, including on every clearCacheData
		// call.
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "YKB-Number-Hand-Normal.ttf");  
		mScoreTV.setTypeface(tf); //设置字体  
	}
	
	/**
	 * The score is hidden under the mask; hideBlackMask brings it back only if setPhotoScore
	 * stored a non-empty score.
	 */
	public void showBlackMask(){
		hideScore();
		mBlackView.setVisibility(VISIBLE);
	}
	
	public void hideBlackMask(){
		if(isHasScore)
			showScore();
		// Only status 2 hides the badge when the mask is lifted; other statuses keep it as it was.
		if(statu == 2)
			hideStatu();
		mBlackView.setVisibility(GONE);
	}
	
	private void hideStatu(){
		mStatuView.setVisibility(GONE);
	}
	
	public void showViewCount(int count){
		if(mViewCountTV.getVisibility() == GONE)
			mViewCountTV.setVisibility(VISIBLE);
		// Counts above 10000 are shown in whole thousands with a "k" suffix, using integer
		// division. For example, 25000 becomes "25k" and 10000 itself stays "10000".
		if(count>10000)
			mViewCountTV.setText((count/1000)+"k");
		else
			mViewCountTV.setText(String.valueOf(count));
	}
	
	public void hideViewCount(){
		mViewCountTV.setVisibility(GONE);
	}
	
	/**
	 * Stores the status without redrawing the badge; updataCommentStatu does both.
	 */
	public void setStatu(int statu)
	{
		this.statu = statu;
	}
	
	public int getStatu()
	{
		return statu;
	}
	
	private String getString(int resId)
	{
		return getContext().getString(resId);
	}
	
	/**
	 * Uses Resources.getDrawable(int), which takes no theme.
	 */
	private Drawable getDrawable(int resId)
	{
		return getContext().getResources().getDrawable(resId);
	}
	
	/**
	 * Tolerates a card whose status view was not found.
	 */
	public void hideCommentStatu()
	{
		if(mStatuView != null)
			mStatuView.setVisibility(GONE);
	}
	
	/**
	 * Stores the status first, then renders it. Values outside -1..3 hide the badge. Cases 2 and 3
	 * use the gray text colour, like cases 0 and 1.
	 */
	public void updataCommentStatu(int statu)
	{
		this.statu = statu;
		switch (statu) {
		case -1:
			mStatuView.setVisibility(VISIBLE);
			mStatuView.setBackgroundResource(R.drawable.red_corner_bg);
			// Status -1 clears the icon and shows white text on a red background.
			mStatuImageView.setImageBitmap(null);
			mStatuTextTV.setTextColor(Color.WHITE);
			mStatuTextTV.setText(getString(R.string.fail_statu_tip));
			break;
		case 0:
			mStatuView.setVisibility(VISIBLE);
			mStatuView.setBackgroundResource(R.drawable.while_corner_no_stroke_bg);
			mStatuImageView.setImageResource(R.drawable.wait_icon);
			mStatuTextTV.setTextColor(getResources().getColor(R.color.gray_text_color));
			mStatuTextTV.setText(getString(R.string.wait_statu_tip));
			break;
		case 1:
			mStatuView.setVisibility(VISIBLE);
			mStatuView.setBackgroundResource(R.drawable.while_corner_no_stroke_bg);
			mStatuImageView.setImageBitmap(null);
			mStatuTextTV.setTextColor(getResources().getColor(R.color.gray_text_color));
			mStatuTextTV.setText(getString(R.string.publishing));
			break;
		case 2:
			mStatuView.setVisibility(VISIBLE);
			mStatuView.setBackgroundResource(R.drawable.while_corner_no_stroke_bg);
			mStatuImageView.setImageResource(R.drawable.complete_icon);
			mStatuTextTV.setTextColor(getResources().getColor(R.color.gray_text_color));
			mStatuTextTV.setText(getString(R.string.commented_statu_tip));
			break;
		case 3:
			mStatuView.setVisibility(VISIBLE);
			mStatuView.setBackgroundResource(R.drawable.while_corner_no_stroke_bg);
			mStatuImageView.setImageResource(R.drawable.refuse_icon);
			mStatuTextTV.setTextColor(getResources().getColor(R.color.gray_text_color));
			mStatuTextTV.setText(getString(R.string.refuse_statu_tip));
			break;
		default:
			mStatuView.setVisibility(GONE);
			break;
		}
	}
	
	public void setPhoto(int resId)
	{
		// Ids of zero or below are ignored, and the previous image stays.
		if(resId > 0)
			mImageView.setImageResource(resId);
	}
	
	public ImageView getPhotoView()
	{
		return mImageView;
	}
	
	/**
	 * Records whether a score exists so hideBlackMask can restore it; null or empty text hides the
	 * score view and leaves its old text in place.
	 */
	public void setPhotoScore(String score)
	{
		if(TextUtils.isEmpty(score))
		{
			isHasScore = false;
			hideScore();
		}else{
			isHasScore = true;
			showScore();
			mScoreTV.setText(score);
		}
	}
	
	public void showScore()
	{
		mScoreTV.setVisibility(VISIBLE);
	}
	
	public void hideScore()
	{
		mScoreTV.setVisibility(GONE);
	}
	
	/**
	 * Reads the score back from the displayed text: empty gives 0 and "85" gives 85, while any
	 * text that is not a plain integer makes Integer.parseInt throw NumberFormatException.
	 */
	public int getPhotoScore()
	{
		String scoreStr = mScoreTV.getText().toString();
		return TextUtils.isEmpty(scoreStr)?0:Integer.parseInt(scoreStr);
	}
	

}
