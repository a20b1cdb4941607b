/*
 * Shows the sub-albums of one image category, passed in the launching intent under "ImageType", as
 * a two-column pull-to-refresh grid. onCreate wires the views first. initData then reads the
 * category, sets the title and calls queryImageType, which requests the category's children by id
 * and hands the parsed list to the grid adapter. A pull-down reruns the same query, so each
 * refresh replaces the whole list rather than appending to it. Tapping a cell opens
 * ImageTypeCenterActivity for that album.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.ImageType;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.base.BaseActivity;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class ImageCenterActivity extends BaseActivity {

	private ImageGridAdapter gridAdapter;

	private PullToRefreshGridView mRefreshGridView;

	private GridView mImageGridView;

	private int skip = 0;

	private int LIMIT = 20;

	private ImageType imageType;

	private View mReturnTopView;

	private ExceptionView mExceptionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置页面布局
		setContentView(R.layout.image_center_layout);
		// initViews must run before initData, because queryImageType touches mRefreshGridView and
		// its callbacks use mImageGridView and mExceptionView.
		initViews();
		initData();
	}

	/**
	 * 隐藏提示View
	 */
	private void hideExceptionView() {
		mExceptionView.setVisibility(View.GONE);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			imageType = (ImageType) intent
					.getSerializableExtra("ImageType");
			((TextView) findViewById(R.id.title_tv)).setText(imageType.name);
			queryImageType();
		}
	}

	/**
	 * 获取图片专辑
	 */
	private void queryImageType() {
		// The label is stamped with the time the request is sent, not the time it completes.
		mRefreshGridView
				.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		YKRequesetApi.queryImageTypes(imageType.id, new RequestCallback() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
				// On failure the refresh header is reset so a pull does not keep spinning, and the
				// grid keeps whatever data it already showed.
				hideExceptionView();
				mRefreshGridView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);

				LogUtil.i(TAG, content);
				hideExceptionView();
				mRefreshGridView.onRefreshComplete();
				// The body is parsed only when the headers mark it as JSON; a null parse or a code
				// other than "0" leaves the grid unchanged.
				if (YKRequesetApi.isJsonResult(headers)) {
					Gson gson = new Gson();
					ImageTypeBean bean = gson.fromJson(content,
							ImageTypeBean.class);
					if (bean != null && "0".equals(bean.code)) {
						// The adapter is built on the first successful response and reused after
						// that, so later refreshes swap the list through changeData instead of
						// setting a new adapter.
						if (gridAdapter == null) {
							gridAdapter = new ImageGridAdapter(bean.data);
							mImageGridView.setAdapter(gridAdapter);
						} else {
							gridAdapter.changeData(bean.data);
						}
					}
				}
			}

		});
	}

	/**
	 * 初始化Views
	 */
	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		mReturnTopView = findViewById(R.id.return_top_iv);
		mReturnTopView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides itself before jumping to the top, because the scroll listener only reacts
				// to later scroll changes.
				v.setVisibility(View.GONE);
				mImageGridView.setSelection(0);
			}
		});
		// The load-more footer is hidden because scroll loading is switched off just below and
		// pull-up does nothing.
		findViewById(R.id.load_more_view).setVisibility(View.GONE);
		mExceptionView = (ExceptionView) findViewById(R.id.exception_view);
		mRefreshGridView = (PullToRefreshGridView) findViewById(R.id.refresh_grid_view);
		mRefreshGridView.setScrollLoadEnabled(false);
		mRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {

						queryImageType();
					}

					@Override
					public void onPullUpToLoad(
							PullToRefreshBase<GridView> refreshView) {

					}
				});
		mRefreshGridView
				.setOnVisibleItemChangeListener(new PullToRefreshBase.OnVisibleItemChangedListener() {

					@Override
					public void onVisibleItemChanged(int firstVisibleItem,
							int totalItemCount) {
						// The button appears from first visible index 11 on; with two columns that
						// item sits in the sixth row.
						mReturnTopView
								.setVisibility(firstVisibleItem > 10 ? View.VISIBLE
										: View.GONE);
					}

				});
		// The inner GridView comes from the refresh wrapper; the two columns set here match the
		// halving of the width in getView.
		mImageGridView = mRefreshGridView.getRefreshableView();
		mImageGridView.setHorizontalSpacing(CommonUtils.PhoneUtil.dp2px(5, this));
		mImageGridView.setNumColumns(2);
		mImageGridView.setSelector(getResources().getDrawable(
				R.drawable.transparent));
		mImageGridView.setVerticalScrollBarEnabled(false);
	}

	/**
	 * Keeps the album list by reference. getCount treats a null list as empty, but getItem,
	 * getItemId and getView index into it directly.
	 */
	class ImageGridAdapter extends BaseAdapter {

		public ArrayList<ImageType> imageTypes;

		public ImageGridAdapter(ArrayList<ImageType> imageTypes) {
			this.imageTypes = imageTypes;
		}

		public void changeData(ArrayList<ImageType> imageTypes) {
			this.imageTypes = imageTypes;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return imageTypes == null ? 0 : imageTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return imageTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return imageTypes.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ImageType imageType = imageTypes.get(position);
			// Only a fresh cell is inflated; a recycled cell keeps its child views, which are
			// refilled below, and its click listener is replaced.
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.image_center_item_layout, null);
			}
			// 计算当前imageView的大小
			int imageWidth = (PIC_WIDTH - CommonUtils.PhoneUtil.dp2px(15,
					getBaseContext())) / 2;
			ImageView coverIV = ((ImageView) convertView
					.findViewById(R.id.image_cover_iv));
			// The cover is made square: its height is set to the column width, which is PIC_WIDTH
			// minus 15dp, halved. For example, 1080px with 15dp equal to 45px gives (1080 - 45) /
			// 2 = 517px.
			coverIV.getLayoutParams().height = imageWidth;
			TextView nameTV = (TextView) convertView
					.findViewById(R.id.image_type_tv);
			TextView countTV = (TextView) convertView
					.findViewById(R.id.image_count_tv);
			// The URL is host + cover key + the suffix from getImageUrlInWidth(320), so a 320-wide
			// variant is requested whatever the cell size.
			String coverPath = YKConstance.QiNiu.HOST + imageType.cover
					+ YKConstance.QiNiu.getImageUrlInWidth(320);
			ImageLoader.getInstance().displayImage(coverPath, coverIV);
			nameTV.setText(imageType.name);
			// Shows the count followed by the measure word 张.
			countTV.setText(String.format("%d张", imageType.count));

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showImageTypeCenter(imageType);
				}

			});
			return convertView;
		}

	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP means that if an ImageTypeCenterActivity is already in the task, the
	 * activities above it are cleared.
	 */
	private void showImageTypeCenter(ImageType imageType) {
		startActivity(new Intent(this, ImageTypeCenterActivity.class)
				.putExtra("ImageType", imageType).setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * The shape of the query response: the BaseBean fields, whose code is compared with "0", plus
	 * the album list.
	 */
	public class ImageTypeBean extends BaseBean {

		public ArrayList<ImageType> data;

	}
}
