/*
 * Shows a three-column, pull-to-refresh grid of example images for one photo id and knowledge key
 * taken from the launching intent. onCreate builds and wires the views first, then readIntent
 * stores the two extras and starts the first request through loadImages, so the grid and its
 * listeners exist before any result arrives. Each request sends the current page and a page size
 * of 30, and results go to an ImageListCallback holding this activity. openImageGallery opens the
 * large-image gallery for a list of picture keys under request code 17.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovo.artist.R;
import com.elrovo.api.ApiClient;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.base.BaseActivity;
import com.elrovo.util.DensityUtils;

import java.util.ArrayList;

public class KnowladgeImageActivity extends BaseActivity {

	PullToRefreshGridView refreshGridView;
	GridView gridView;
	View loadingView;
	ExceptionView exceptionView;
	View actionView;

	ImageGridAdapter adapter;

	int pageSize = 30;
	/**
	 * Defaults to 0, so the first request asks for page 0 unless a callback changes it first.
	 */
	int page;
	String photoId;
	private String knowladgeKey;

	private void readIntent() {
		photoId = getIntent().getStringExtra("PhotoId");
		knowladgeKey = getIntent().getStringExtra("KnowladgeKey");
		// Runs after initViews in onCreate, so the refresh and scroll listeners are already
		// attached when loading starts.
		loadImages(photoId);

	}

	final void loadImages(String photoId) {
		ApiClient.getKnowladgeImages(photoId, knowladgeKey, page, pageSize,
				new ImageListCallback(this));
	}

	final void openImageGallery(ArrayList<String> pics, int totalCount) {
		// totalCount goes out under the "Potision" extra key. Code 17 gets no handling here,
		// because onActivityResult only forwards to the superclass.
		startActivityForResult(new Intent(KnowladgeImageActivity.this,
				LagerImageGellryActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.putExtra("ImageArray", pics).putExtra("Potision", totalCount),
				17);
	}

	private void initViews() {
		findViewById(R.id.back_layout).setOnClickListener(
				new OnBackListener(this));
		((TextView) findViewById(R.id.page_title)).setText("范例作品");
		exceptionView = (ExceptionView) findViewById(R.id.exception_layout);
		actionView = findViewById(R.id.action_layout);
		actionView.setOnClickListener(new ShareClickListener(this));

		loadingView = findViewById(R.id.loading_layout);
		refreshGridView = (PullToRefreshGridView) findViewById(R.id.refresh_grid);
		refreshGridView.setScrollLoadEnabled(true);
		refreshGridView.setOnRefreshListener(new ImageRefreshListener(this));
		refreshGridView
				.setOnVisibleItemChangeListener(new ImageVisibleItemListener(
						this));
		gridView = refreshGridView.getRefreshableView();
		// Spacing is 5 dp converted to pixels, so the gaps scale with screen density.
		gridView.setHorizontalSpacing(DensityUtils.dpToPx(5, this));
		gridView.setVerticalSpacing(DensityUtils.dpToPx(5, this));
		gridView.setNumColumns(3);
		gridView.setSelector(getImageDrawable(R.drawable.clear_selector));

	}

	@Override
	public void clearMemory() {
		super.clearMemory();
		// Adds a call to b on the image loader singleton after the base class clears its own
		// memory.
		ImageLoader.getInstance()
				.b();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.knowladge_image_activity);
		initViews();
		readIntent();

	}
}
