/*
 * Round avatar with a VIP badge: each constructor inflates circle_head_layout into this layout,
 * and init then looks up the two child views, so the setters only forward an image or a visibility
 * to them.
 */
package com.elrovo.artist.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elrovo.artist.R;

public class CircleHeadView extends RelativeLayout{

	private OvalImageView headOIV;
	private ImageView vipIV;
	
	public CircleHeadView(Context context) {
		super(context);
		// attachToRoot is true, so the inflated children belong to this view and findViewById in
		// init can find them.
		LayoutInflater.from(context).inflate(R.layout.circle_head_layout, this, true);
		init();
	}
	
	public CircleHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.circle_head_layout, this, true);
		init();
	}

	public CircleHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.circle_head_layout, this, true);
		init();
	}
	
	private void init(){
		headOIV = (OvalImageView) findViewById(R.id.head_oiv);
		vipIV = (ImageView) findViewById(R.id.vip_iv);
	}
	
	public OvalImageView getHeadView(){
		return this.headOIV;
	}
	
	public void setHeadResource(int res){
		headOIV.setImageResource(res);
	}
	
	public void setHeadBitmap(Bitmap bm){
		headOIV.setImageBitmap(bm);
	}
	
	public void setHeadDrawable(Drawable d){
		headOIV.setImageDrawable(d);
	}
	
	public void setHeadURI(Uri uri){
		headOIV.setImageURI(uri);
	}
	
	public void setVip(boolean isVip){
		// GONE rather than INVISIBLE, so a hidden badge takes no layout space.
		vipIV.setVisibility(isVip?VISIBLE:GONE);
	}
	
}
