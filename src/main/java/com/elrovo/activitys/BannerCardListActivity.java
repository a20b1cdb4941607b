/*
 * Shows a paged, pull-to-refresh list of cards for one of three content categories, chosen by an
 * Intent extra, and opens a web detail page when a card is tapped. onCreate wires the views, then
 * initData reads the type, sets the title and calls showData, which dispatches to one of three
 * query methods. Those methods share skip, LIMIT and mLoadMode. Each request callback either
 * replaces or appends to listData depending on mLoadMode, sets hasMore when a full page arrived,
 * and hands the list to CardListAdapter through updateListData. Whatever the outcome, each
 * callback ends by showing the list and stopping the refresh and load-more indicators.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnVisibleItemChangedListener;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.ArtistNewsBean;
import com.elrovo.artist.bean.ArtistNewsBean.Data;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.base.BaseActivity;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.CommonUtils.PhoneUtil;
import com.elrovo.utils.CommonUtils.StringUtil;
import com.elrovo.utils.CommonUtils.UIHelp;
import com.elrovo.utils.LogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class BannerCardListActivity extends BaseActivity {

	/**
	 * Category codes passed under BANNER_TYPE; one code selects the title, the request method and
	 * the detail URL template.
	 */
	public static final int CODE_ARTIST_NEWS = 0;
	public static final int CODE_DAY_STUDY = 1;
	public static final int CODE_APPLYING_GUIDE = 2;

	/**
	 * Detail URL templates; the %s is filled with the tapped item's id by String.format in the
	 * card click handler.
	 */
	public static String newsUrl = YKConstance.SERVICE_HOST
			+ "discover/news/detail?id=%s";
	public static String studyUrl = YKConstance.SERVICE_HOST
			+ "discover/learn/detail?id=%s";
	public static String guideUrl = YKConstance.SERVICE_HOST
			+ "discover/guide/detail?id=%s";

	public static final String BANNER_TYPE = "BannerType";
	/**
	 * Stays -1 when the extra is absent, which matches no case, so no request is sent and no title
	 * is chosen.
	 */
	private int bannerType = -1;

	private static final int REFRESH = 0;
	private static final int MORE = 1;
	/**
	 * Read in the success callbacks: REFRESH replaces listData with the response page, MORE
	 * appends the page to it.
	 */
	private int mLoadMode = REFRESH; // 标记是刷新还是更多

	/**
	 * Offset sent to the server: 0 on pull-down, and on pull-up the number of rows already shown,
	 * so with 10 rows loaded the next request asks for skip 10, limit 10.
	 */
	private int skip = 0;
	private int LIMIT = 10;

	private PullToRefreshListView mRefreshView;
	private ExceptionView mExceptionView;
	private View mLoadMoreView;
	private ListView mCardListView;
	private CardListAdapter adapter;
	private View mReturnTopView;

	private String title;

	private ArrayList<Data> listData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner_card_list_layout);
		// initViews must run first, because the query methods started from initData use
		// mRefreshView, mExceptionView and mLoadMoreView, which it assigns.
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		// Copies the title chosen by chooseTitle into the base class field before super.onResume
		// runs.
		super.title = title;
		super.onResume();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			bannerType = intent.getIntExtra(BANNER_TYPE, -1);
			chooseTitle(bannerType);
			// 给标题赋值
			TextView titleTV = (TextView) findViewById(R.id.title_tv);
			titleTV.setText(title);
			// Starting from an empty list makes the first query show the loading view instead of
			// the list.
			listData = new ArrayList<Data>();
			showData();
		}
	}

	private void showData() {
		switch (bannerType) {
		case CODE_ARTIST_NEWS:
			queryArtistNews();
			break;
		case CODE_DAY_STUDY:
			queryDayStudy();
			break;
		case CODE_APPLYING_GUIDE:
			queryApplyingGuide();
			break;
		default:
			break;
		}
	}

	private void showLoading() {
		mExceptionView.setVisibility(View.VISIBLE);
		mExceptionView.showLoadingView();
		mRefreshView.setVisibility(View.GONE);
	}

	private void showContent() {
		mExceptionView.setVisibility(View.GONE);
		mRefreshView.setVisibility(View.VISIBLE);
	}

	private void queryArtistNews() {
		// The loading view replaces the list only when nothing is shown yet; a refresh or
		// load-more with rows present keeps the list visible.
		if (listData == null || listData.isEmpty()) {
			showLoading();
		}

		mRefreshView.setLastUpdatedLabel(StringUtil
				.getCurrentTime("yyyy-MM-dd HH:mm:ss"));

		YKRequesetApi.queryArtistNews(String.valueOf(skip),
				String.valueOf(LIMIT), new RequestCallback(this) {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						// On failure the list is shown again and both indicators are cleared so
						// the user can pull again; listData is left as it was.
						showContent();
						mLoadMoreView.setVisibility(View.GONE);
						mRefreshView.onRefreshComplete();
					}

					@Override
					public void onSuccess(final int statusCode,
							final Header[] headers, final String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						final ArtistNewsBean bean = new Gson().fromJson(
								content, ArtistNewsBean.class);
						if (bean != null) {
							if ("0".equals(bean.code)) {
								if (mLoadMode == REFRESH) {
									// On refresh the response list itself becomes listData,
									// discarding earlier pages.
									listData = bean.data;
								} else if (bean.data != null) {
									for (ArtistNewsBean.Data data : bean.data) {
										listData.add(data);
									}
								}
								// A full page means more may exist: a page of 10 with LIMIT 10
								// sets hasMore true, while a page of 7 sets it false, and a later
								// pull-up then only shows the no-more toast.
								hasMore = bean.data != null
										&& bean.data.size() == LIMIT;
								mRefreshView.setHasMoreData(hasMore);
								updateListData(listData);
							} else {
								// A non-zero code shows the server's message and leaves the list
								// unchanged.
								UIHelp.showShortToast(bean.msg);
							}
						} else {
							LogUtil.e(TAG, content);
						}
						// Reached for success, a non-zero code and unparseable content alike.
						showContent();
						mLoadMoreView.setVisibility(View.GONE);
						mRefreshView.onRefreshComplete();
					}
				});
	}

	/**
	 * Same paging and state handling as queryArtistNews; only the API call differs.
	 */
	private void queryDayStudy() {
		if (listData == null || listData.isEmpty()) {
			showLoading();
		}

		mRefreshView.setLastUpdatedLabel(StringUtil
				.getCurrentTime("yyyy-MM-dd HH:mm:ss"));

		YKRequesetApi.queryDayStudy(String.valueOf(skip),
				String.valueOf(LIMIT), new RequestCallback(this) {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						showContent();
						mLoadMoreView.setVisibility(View.GONE);
						mRefreshView.onRefreshComplete();
					}

					@Override
					public void onSuccess(final int statusCode,
							final Header[] headers, final String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						final ArtistNewsBean bean = new Gson().fromJson(
								content, ArtistNewsBean.class);
						if (bean != null) {
							if ("0".equals(bean.code)) {
								if (mLoadMode == REFRESH) {
									listData = bean.data;
								} else if (bean.data != null) {
									for (ArtistNewsBean.Data data : bean.data) {
										listData.add(data);
									}
								}
								hasMore = bean.data != null
										&& bean.data.size() == LIMIT;
								mRefreshView.setHasMoreData(hasMore);
								updateListData(listData);
							} else {
								UIHelp.showShortToast(bean.msg);
							}
						} else {
							LogUtil.e(TAG, content);
						}
						showContent();
						mLoadMoreView.setVisibility(View.GONE);
						mRefreshView.onRefreshComplete();
					}
				});
	}

	/**
	 * Same paging and state handling as queryArtistNews; only the API call differs.
	 */
	private void queryApplyingGuide() {
		if (listData == null || listData.isEmpty()) {
			showLoading();
		}

		mRefreshView.setLastUpdatedLabel(StringUtil
				.getCurrentTime("yyyy-MM-dd HH:mm:ss"));

		YKRequesetApi.queryApplyGuide(String.valueOf(skip),
				String.valueOf(LIMIT), new RequestCallback(this) {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						showContent();
						mLoadMoreView.setVisibility(View.GONE);
						mRefreshView.onRefreshComplete();
					}

					@Override
					public void onSuccess(final int statusCode,
							final Header[] headers, final String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						final ArtistNewsBean bean = new Gson().fromJson(
								content, ArtistNewsBean.class);
						if (bean != null) {
							if ("0".equals(bean.code)) {
								if (mLoadMode == REFRESH) {
									listData = bean.data;
								} else if (bean.data != null) {
									for (ArtistNewsBean.Data data : bean.data) {
										listData.add(data);
									}
								}
								hasMore = bean.data != null
										&& bean.data.size() == LIMIT;
								mRefreshView.setHasMoreData(hasMore);
								updateListData(listData);
							} else {
								UIHelp.showShortToast(bean.msg);
							}
						} else {
							LogUtil.e(TAG, content);
						}
						showContent();
						mLoadMoreView.setVisibility(View.GONE);
						mRefreshView.onRefreshComplete();
					}
				});
	}

	/**
	 * The first result creates the adapter and attaches it. Later results swap the adapter's list
	 * reference and call notifyDataSetChanged, so the adapter holds the same ArrayList object as
	 * listData.
	 */
	private void updateListData(ArrayList<Data> datas) {
		if (adapter == null) {
			adapter = new CardListAdapter(datas);
			mCardListView.setAdapter(adapter);
		} else {
			adapter.changeData(datas);
		}
	}

	private void showReturnTopView() {
		mReturnTopView.setVisibility(View.VISIBLE);
	}

	private void hideReturnTopView() {
		mReturnTopView.setVisibility(View.GONE);
	}

	/**
	 * An unknown type leaves title unchanged, which is null the first time.
	 */
	private void chooseTitle(int type) {
		switch (type) {
		case CODE_ARTIST_NEWS:
			title = getString(R.string.artist_news);
			break;
		case CODE_DAY_STUDY:
			title = getString(R.string.study_one_day);
			break;
		case CODE_APPLYING_GUIDE:
			title = getString(R.string.applying_guide);
			break;
		default:
			break;
		}
	}

	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());

		mExceptionView = (ExceptionView) findViewById(R.id.exception_view);

		mReturnTopView = findViewById(R.id.return_top_tv);
		mReturnTopView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setSelection(0) jumps straight to the first row without a scroll animation.
				mCardListView.setSelection(0);
			}
		});

		mLoadMoreView = findViewById(R.id.load_more_view);
		mRefreshView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
		mRefreshView.setScrollLoadEnabled(true);
		mRefreshView.setHasMoreData(true);
		mRefreshView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts from offset 0 in replace mode.
						skip = 0;
						mLoadMode = REFRESH;
						showData();
					}

					@Override
					public void onPullUpToLoad(
							PullToRefreshBase<ListView> refreshView) {
						// hasMore comes from the last successful response. The footer shown here
						// is hidden again by either callback.
						if (hasMore) {
							mLoadMoreView.setVisibility(View.VISIBLE);
							// The adapter's row count becomes the offset, so the next page starts
							// right after the last row shown.
							skip = adapter.getCount();
							mLoadMode = MORE;
							showData();
						} else {
							UIHelp.showShortToast(R.string.no_more_data);
						}
					}
				});

		mRefreshView
				.setOnVisibleItemChangeListener(new OnVisibleItemChangedListener() {
					@Override
					public void onVisibleItemChanged(int visibleItem,
							int totalItem) {
						// The return-to-top button appears only once visibleItem exceeds 2.
						if (visibleItem > 2) {
							showReturnTopView();
						} else {
							hideReturnTopView();
						}
					}
				});

		// The inner ListView gets 5dp of top padding, and UIHelp.initListView is called with 10dp.
		mCardListView = mRefreshView.getRefreshableView();
		// 给listview整体一个padding值
		mCardListView.setPadding(0,
				PhoneUtil.dpToPx(getResources(), 5), 0, 0);
		UIHelp.initListView(this, mCardListView,
				PhoneUtil.dpToPx(getResources(), 10));
	}

	class CardListAdapter extends BaseAdapter {

		/**
		 * Width computed once per adapter; it sets the cover height and the image size requested
		 * from the image host.
		 */
		private int PIC_WIDTH = PhoneUtil.getPICSize(getWindowManager()).x;
		private ArrayList<Data> datas;

		public CardListAdapter(ArrayList<Data> datas) {
			this.datas = datas;
		}

		public void changeData(ArrayList<Data> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids come from Data.hashCode rather than from the position.
			return datas.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			final Data data = datas.get(position);
			// 计算ImageView高度
			int height = PIC_WIDTH * 7 / 16;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, height);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.news_item_layout, null);
				holder = initViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Clearing the bitmap and painting the background before loading stops a recycled row
			// from showing the previous item's picture while the new one loads.
			holder.mImageIV.setImageBitmap(null);
			holder.mImageIV.setBackgroundColor(getResColor(R.color.common_bg_color));
			holder.mImageIV.setLayoutParams(params);
			// The image URL is the host, then the item's cover path, then a suffix chosen from
			// PIC_WIDTH.
			final String imagePath = YKConstance.QiNiu.HOST + data.cover
					+ YKConstance.QiNiu.getUrlByPicWidth(PIC_WIDTH);
			ImageLoader.getInstance().displayImage(imagePath,
					holder.mImageIV, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// Each cover plays the image_show_anim animation when its load
							// completes.
							view.startAnimation(AnimationUtils
									.loadAnimation(getBaseContext(),
											R.anim.image_show_anim));
						}
					});

			holder.hotTV.setText(String.format("热度:%d", data.visit_n));
			holder.textTV.setText(data.title);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = "";
					String title = "";
					// Picks the template and page title again from bannerType. For an unknown type
					// url stays "", so detailUrl is "".
					switch (bannerType) {
					case CODE_ARTIST_NEWS:
						url = newsUrl;
						title = getString(R.string.artist_news);
						break;
					case CODE_DAY_STUDY:
						url = studyUrl;
						title = getString(R.string.study_one_day);
						break;
					case CODE_APPLYING_GUIDE:
						url = guideUrl;
						title = getString(R.string.applying_guide);
						break;
					default:
						break;
					}
					// With newsUrl and id 42, the detail URL ends in discover/news/detail?id=42.
					String detailUrl = String.format(url, data.id);
					// The item title is sent as share content, the category name as page title,
					// and the cover URL as the share image.
					showCardDetail(detailUrl, data.title, title, imagePath);
				}
			});
			return convertView;
		}

		private ViewHolder initViewHolder(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.mImageIV = (ImageView) convertView
					.findViewById(R.id.news_cover_iv);
			holder.textTV = (TextView) convertView
					.findViewById(R.id.news_descript_tv);
			holder.hotTV = (TextView) convertView.findViewById(R.id.news_hot_tv);
			return holder;
		}

		class ViewHolder {
			public ImageView mImageIV;
			public TextView hotTV;
			public TextView textTV;
		}
	}

	private void showCardDetail(String url, String content, String title,String imagePath) {
		// With FLAG_ACTIVITY_CLEAR_TOP, if WebSetContentActivty is already in the task, the
		// activities above it are closed and this intent goes to that instance.
		this.startActivity(new Intent(this, WebSetContentActivty.class)
				.putExtra("WebSet", url)
				.putExtra("Title",title)
				.putExtra("ShareContent", content)
				.putExtra("ImageUrl", imagePath)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
}
