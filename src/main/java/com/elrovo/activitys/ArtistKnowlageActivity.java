/*
 * Shows a screen with a blurred background photo above a web page. The photo key taken from the
 * launching intent is turned into a 320-wide image URL, and once the image loads it is replaced by
 * a box-blurred drawable. The web view starts with network images blocked and unblocks them when
 * the page finishes, hiding the exception view at the same moment. One row of the screen opens
 * AboutKnowlageActivity.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.artist.R;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.base.BaseActivity;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.CommonUtils;

public class ArtistKnowlageActivity extends BaseActivity{
	
	private ExceptionView mExceptionView;
	private ImageView mPhotoBackgroundIV;
	
	private WebView mWebView;
	
	public static final String PHOTO_KEY = "PhotoKey";
	
	private String photoKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artist_knowlage_layout);
		
		initViews();
		initData();
	}
	
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			photoKey = intent.getStringExtra(PHOTO_KEY);
			
			// The URL is host, then the key, then the width suffix returned by
			// getImageUrlInWidth(320).
			String photoPath = YKConstance.QiNiu.HOST + photoKey +  YKConstance.QiNiu.getImageUrlInWidth(320);
			ImageLoader.getInstance().displayImage(photoPath, mPhotoBackgroundIV, new SimpleImageLoadingListener(){
				@Override
			    public void onLoadingComplete(String imageUri, android.view.View view, Bitmap loadedImage) {
					// Runs only after a successful load and swaps the loaded bitmap for its
					// box-blurred version.
					Drawable boxDrawable = CommonUtils.UIHelp.BoxBlurFilter(loadedImage, getBaseContext());
					mPhotoBackgroundIV.setImageDrawable(boxDrawable);
				};
				
			 });
		}
	
		
	}
	
	private void hideExceptionView(){
		mExceptionView.setVisibility(View.GONE);
	}
		
	private void showLoading(){
		mExceptionView.setVisibility(View.VISIBLE);
		mExceptionView.showLoadingView();
		
	}

	private void showAboutKnowlageActivity() {
		// CLEAR_TOP reuses an AboutKnowlageActivity already in the task and closes the activities
		// above it.
		startActivity(new Intent(this, AboutKnowlageActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		mExceptionView = (ExceptionView) findViewById(R.id.exception_view);
		
		mPhotoBackgroundIV = (ImageView) findViewById(R.id.photo_bg_iv);
		
		mWebView = (WebView) findViewById(R.id.knowledge_webview);
		// Page text loads first while images stay blocked; onPageFinished lifts the block, so
		// images then load.
		mWebView.getSettings().setBlockNetworkImage(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
                mWebView.getSettings().setBlockNetworkImage(false);
                hideExceptionView();
			}
		});
		mWebView.loadUrl("http://wow.duowan.com/1505/295625506816.html");
		
		findViewById(R.id.about_knowlage_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAboutKnowlageActivity();
			}
		});
		
		findViewById(R.id.about_photo_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	
	
}
