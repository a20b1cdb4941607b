/*
 * Shows a user's mock-test photos as a two-column pull-to-refresh grid, filtered by a row of tag
 * tabs. On creation it reads the user id from the Intent and fires two requests: one for the tag
 * list and one for the first page of photos. Both requests, pull-down, pull-up and tab taps share
 * the fields tagId, skip, loadMode and mPhotoBean, so loadMode and skip must be set before each
 * call to loadPhotoListByTag. The inner adapter renders mPhotoBean.data, and a tapped card opens
 * MockTestDetailActivity with its position.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.CommentPhotoBean;
import com.elrovo.artist.customview.CommentCardView;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class UserMockTestActivity extends BaseActivity {
	
	public static final String VUID = "VuId";
	public static final String IS_OTHER = "IsOther";
	/**
	 * Bundle key for the index of the selected tag tab, so the highlight survives recreation.
	 */
	private static final String TAG_POSITION = "TagPosition";
	
	private String vuid;
	private boolean isOther;
	/**
	 * Index into mTagItemList of the highlighted tab; showTagList reads it to pick the initial
	 * selection and tagId.
	 */
	private int currentPosi = 0;
	private ExceptionView mExceptionView;
	private LinearLayout mPhotoTagLL;
	private PullToRefreshGridView mRefreshGridView;
	private GridView mGridView;
	private View mLoadMoreView,mReturnTopView;
	private PhotoCardListAdapter adapter;
	/**
	 * Paging window: skip is the offset sent to the server and limit is the page size that also
	 * decides whether more pages exist.
	 */
	private int skip = 0, limit = 30;
	private String tagId = "";
	
	private int grayTextColor, fourceTextColor;
	/**
	 * Holds every photo loaded so far for the current tag; the adapter reads it directly and it is
	 * saved across recreation.
	 */
	private MockPhotoBean mPhotoBean;
	private ArrayList<LinearLayout> mTagItemList = null;
	
	private static final int REFRESH = 0;
	private static final int LOAD_MORE = 1;
	/**
	 * Tells the shared success callback whether to replace mPhotoBean (REFRESH) or append to it
	 * (LOAD_MORE).
	 */
	private int loadMode = REFRESH;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_comment_photo_layout);
		initViews();
		initData();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(TAG_POSITION, currentPosi);
		outState.putSerializable("MockPhotoBean", mPhotoBean);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so both requests are already in flight; the saved list is taken
		// only if no response has filled mPhotoBean yet.
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			currentPosi = savedInstanceState.getInt(TAG_POSITION);
			if (mPhotoBean == null) {
				mPhotoBean = (MockPhotoBean) savedInstanceState.getSerializable("MockPhotoBean");
			}
		}
	}
	
	@Override
	protected void onResume() {
		// The title is assigned before super.onResume() so it is already set when the base class's
		// resume logic runs.
		title = getString(R.string.self_commented_photo);
		super.onResume();
	}
	
	private void showLoadMore() {
		mLoadMoreView.setVisibility(View.VISIBLE);
		mLoadMoreView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_show_anim));
	}
	
	private void hideLoadMore() {
		mLoadMoreView.setVisibility(View.GONE);
	}
	
	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new BaseActivity.OnBackListener());
		mLoadMoreView = findViewById(R.id.load_more_view);
		mReturnTopView = findViewById(R.id.return_top_tv);
		mReturnTopView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mGridView.setSelection(0);
			}
		});
		mRefreshGridView = (PullToRefreshGridView) findViewById(R.id.photo_grid_refresh_view);
		mRefreshGridView.setHasMoreData(true);
		mRefreshGridView.setScrollLoadEnabled(true);
		mRefreshGridView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("MM-dd HH:mm:ss"));
		mRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				loadMode = REFRESH;
				skip = 0;
				loadPhotoListByTag();
			}
			@Override
			public void onPullUpToLoad(PullToRefreshBase<GridView> refreshView) {
				// hasMore reflects the last setHasMoreData call made in the success callback.
				if (hasMore) {
					showLoadMore();
					loadMode = LOAD_MORE;
					// The next page starts after the items already shown, e.g. 60 after two full
					// pages of 30.
					skip = adapter.getCount();
					loadPhotoListByTag();
				} else {
					CommonUtils.UIHelp.showShortToast(R.string.no_more_data);
				}
			}
		});
		mRefreshGridView.setOnVisibleItemChangeListener(new PullToRefreshBase.OnVisibleItemChangedListener() {
			
			@Override
			public void onVisibleItemChanged(int visibleItem, int totalItem) {
				// The return-to-top button appears only once the first visible item is past
				// position 10.
				mReturnTopView.setVisibility(visibleItem > 10 ? View.VISIBLE : View.GONE);
			}
		});
		mGridView = mRefreshGridView.getRefreshableView();
		mGridView.setNumColumns(2);
		mGridView.setHorizontalSpacing(CommonUtils.PhoneUtil.dp2px(5, this));
		mGridView.setSelector(getResources().getDrawable(R.drawable.transparent));
		mPhotoTagLL = (LinearLayout) findViewById(R.id.photo_tag_ll);
		mExceptionView = (ExceptionView) findViewById(R.id.exception_view);
	}
	
	private void showContentView() {
		mRefreshGridView.setVisibility(View.VISIBLE);
		mExceptionView.setVisibility(View.GONE);
	}
	
	private void showExceptionView() {
		mRefreshGridView.setVisibility(View.GONE);
		mExceptionView.setVisibility(View.VISIBLE);
	}
	
	private void showLoadingData() {
		showExceptionView();
		mExceptionView.showLoadingView();
	}
	
	private void showErrorMessage(String message) {
		showExceptionView();
		mExceptionView.showErrorView(message);
	}
	
	private void initData() {
		vuid = getIntent().getStringExtra(VUID);
		isOther = getIntent().getBooleanExtra(IS_OTHER, false);
		String s = isOther ? "TA的模拟考" : "我的模拟考";
		((TextView) findViewById(R.id.title_tv)).setText(s);
		queryTagList();
		loadPhotoListByTag();
	}
	
	private void loadPhotoListByTag() {
		// The full-screen loading view is shown only when nothing is cached; refreshes over
		// existing data keep the grid visible.
		if (mPhotoBean == null) {
			showLoadingData();
		}
		YKRequesetApi.queryUserMockTestPhoto(tagId, vuid, String.valueOf(skip), String.valueOf(limit),
				new RequestCallback(UserMockTestActivity.this) {
					
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// Any failure replaces the grid with the error view, even if earlier pages
						// were loaded.
						showErrorMessage(content);
						hideLoadMore();
						mRefreshGridView.onRefreshComplete();
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(BaseActivity.TAG, content);
						MockPhotoBean bean = new Gson().fromJson(content, MockPhotoBean.class);
						// A response whose code is not "0" leaves mPhotoBean untouched, so the
						// view below reflects the previous data.
						if (bean != null && "0".equals(bean.code)) {
							if (loadMode == REFRESH) {
								mPhotoBean = bean;
							} else if (loadMode == LOAD_MORE) {
								if (bean != null && mPhotoBean != null && mPhotoBean.data != null) {
									for (CommentPhotoBean.Data.List data : bean.data) {
										mPhotoBean.data.add(data);
									}
								}
							}
							// A full page means more may follow: with limit 30, 30 items keeps
							// paging on, while 12 turns it off.
							if (bean.data != null && bean.data.size() == limit) {
								setHasMoreData(mRefreshGridView, true);
							} else {
								setHasMoreData(mRefreshGridView, false);
							}
							// The adapter is created on the first successful response; later
							// responses only notify it, since it reads mPhotoBean live.
							if (adapter == null) {
								adapter = new PhotoCardListAdapter();
								mGridView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						}
						// The empty tip is chosen from the accumulated list, not from this page
						// alone.
						if (mPhotoBean == null || mPhotoBean.data == null
								|| mPhotoBean.data.size() == 0) {
							showNoData();
						} else {
							showContentView();
						}
						// Stores the current list in the application object, whether or not it is
						// null, after every success response.
						YKApplication.getInstance().setSelfPhoto(mPhotoBean);
						hideLoadMore();
						mRefreshGridView.onRefreshComplete();
					}
				});
	}
	
	private void showNoData() {
		showExceptionView();
		mExceptionView.showErrorImage(R.drawable.no_photo_tip);
	}
	
	/**
	 * Builds one tab per tag, each a quarter of the screen width (e.g. 270 px on a 1080 px
	 * screen). It then highlights the tab at currentPosi and adopts its id as tagId. A null or
	 * empty list leaves the existing tabs and tagId as they were.
	 */
	private void showTagList(ArrayList<PhotoTagBean.Data> listData) {
		if (listData != null && listData.size() != 0) {
			grayTextColor = getResources().getColor(R.color.gray_text_color);
			fourceTextColor = getResources().getColor(R.color.fource_color);
			mTagItemList = new ArrayList<LinearLayout>();
			mPhotoTagLL.removeAllViews();
			int width = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x / 4;
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
			for (final PhotoTagBean.Data data : listData) {
				LinearLayout tagView = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(
						R.layout.self_comment_photo_tag_item, null);
				tagView.setLayoutParams(param);
				final TextView tagNameTV = (TextView) tagView.findViewById(R.id.name_tv);
				final TextView tagCountTV = (TextView) tagView.findViewById(R.id.numb_tv);
				tagView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each tap resets every tab's style, highlights the tapped one and reloads
						// from offset 0 with that tag.
						clearAllSelected(mTagItemList);
						setSelected(v);
						currentPosi = mTagItemList.indexOf(v);
						tagId = data.id;
						loadMode = REFRESH;
						skip = 0;
						loadPhotoListByTag();
					}
				});
				tagNameTV.setText(data.name);
				tagCountTV.setText(data.count + "");
				mTagItemList.add(tagView);
				mPhotoTagLL.addView(tagView);
			}
			// currentPosi must be a valid index into listData; a restored value beyond the new
			// list size would fail here.
			setSelected(mPhotoTagLL.getChildAt(currentPosi));
			tagId = listData.get(currentPosi).id;
		}
	}
	
	/**
	 * Highlight colours are read in showTagList, so this and setUnSelected assume it has already
	 * run.
	 */
	private void setSelected(View v) {
		((TextView) v.findViewById(R.id.name_tv)).setTextColor(fourceTextColor);
		((TextView) v.findViewById(R.id.numb_tv)).setTextColor(fourceTextColor);
		v.findViewById(R.id.statu_view).setVisibility(View.VISIBLE);
	}
	
	private void setUnSelected(View v) {
		((TextView) v.findViewById(R.id.name_tv)).setTextColor(grayTextColor);
		((TextView) v.findViewById(R.id.numb_tv)).setTextColor(grayTextColor);
		v.findViewById(R.id.statu_view).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * A null or empty list is ignored, which covers taps before any tabs exist.
	 */
	private void clearAllSelected( ArrayList<LinearLayout> tagViewList ) {
		if (tagViewList != null && tagViewList.size() != 0) {
			for (View v : tagViewList) {
				setUnSelected(v);
			}
		}
	}
	
	private void queryTagList() {
		YKRequesetApi.queryMyPhotoTagList(vuid , new RequestCallback(this) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(BaseActivity.TAG, content);
				// Non-JSON responses are ignored, leaving the tab row empty.
				if (YKRequesetApi.isJsonResult(headers)) {
					PhotoTagBean tagBean = new Gson().fromJson(content, PhotoTagBean.class);
					if ("0".equals(tagBean.code)) {
						if (tagBean.data != null && tagBean.data.size() > 0) {
							// Tabs are shown only when the first tag reports a positive count;
							// otherwise the tab row is left unchanged.
							if (tagBean.data.get(0).count > 0) {
								showTagList(tagBean.data);
							}
						}
					} else {
						LogUtil.e(BaseActivity.TAG, tagBean.msg);
					}
				}
			}
		});
	}
	
	/**
	 * Position indexes the same list that was passed to YKApplication.setSelfPhoto.
	 */
	private void showCommentDetail(int position) {
		startActivity(new Intent(this, MockTestDetailActivity.class)
				.putExtra("DataType", 0).putExtra("Position", position).setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK));
	}
	
	/**
	 * Renders mPhotoBean.data in order; getCount returns 0 until the first successful load sets
	 * mPhotoBean.
	 */
	class PhotoCardListAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return mPhotoBean == null ? 0 : mPhotoBean.data.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mPhotoBean.data.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// The id comes from the item's hashCode, so it is not guaranteed unique across items.
			return mPhotoBean.data.get(position).hashCode();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final CommentPhotoBean.Data.List data = (CommentPhotoBean.Data.List) getItem(position);
			
			final int PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(UserMockTestActivity.this.getWindowManager()).x;
			// Cells are square and half the screen width minus a 15 dp allowance, e.g. (1080 - 45)
			// / 2 = 517 px at density 3.
			int height = (PIC_WIDTH - CommonUtils.PhoneUtil.dp2px(15, getBaseContext())) / 2;
			ViewHolder mHolder;
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.comment_card_ll, null);
				mHolder.mCardView = (CommentCardView) convertView.findViewById(R.id.item);
				// The height is fixed only when the view is inflated, since recycled views already
				// carry it.
				mHolder.mCardView.getLayoutParams().height = height;
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			int[] color = data.color;
			// Missing or short colour arrays fall back to black, so Color.rgb never reads past the
			// array.
			if (color == null || color.length < 3) {
				color = new int[] { 0, 0, 0 };
			}
			// Clearing the drawable stops a recycled cell from showing the previous photo while
			// the new one loads.
			mHolder.mCardView.getPhotoView().setImageDrawable(null);
			mHolder.mCardView.setBackgroundColor(Color.rgb(color[0], color[1], color[2]));
			// Requests an image sized to a third of the screen width by appending a size suffix to
			// host + path.
			String tag = YKConstance.QiNiu.getUrl(PIC_WIDTH / 3);
			String iamgePath = YKConstance.QiNiu.HOST + data.pic + tag;
			ImageLoader.getInstance().displayImage(iamgePath, mHolder.mCardView.getPhotoView(),
					new SimpleImageLoadingListener() {
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.image_show_anim);
							view.setAnimation(animation);
							view.startAnimation(animation);
							((View) view.getParent()).setBackgroundDrawable(null);
						}
					});
			String score = data.score;
			mHolder.mCardView.setPhotoScore(score);
			mHolder.mCardView.hideCommentStatu();
			mHolder.mCardView.showViewCount(data.visit);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showCommentDetail(position);
				}
			});
			return convertView;
		}
		
		class ViewHolder {
			CommentCardView mCardView;
		}
	}
	
	/**
	 * Gson target for the tag list: each entry has a display name, photo count and the id sent as
	 * tagId.
	 */
	class PhotoTagBean extends BaseBean {
		public ArrayList<Data> data = new ArrayList<Data>();

		public PhotoTagBean() {}

		public class Data {
			public int count;
			public String id;
			public String name;
		}
	}
	
	/**
	 * Response model for one page of photos; in mPhotoBean it also accumulates all pages for the
	 * current tag.
	 */
	public static class MockPhotoBean extends BaseBean {
		public static final String TAG = "MockPhotoBean";
		public ArrayList<CommentPhotoBean.Data.List> data = new ArrayList<CommentPhotoBean.Data.List>();
	}
}
