/*
 * Shows one place's photo feed inside PlaceDetailActivity, either as a single-column list (mode 0)
 * or a multi-column waterfall (mode 1). The mode is set with setPlaceListMode before the view is
 * created. onCreateView inflates the layout for that mode, builds the shared header (description,
 * photo count, joined users, mode switches) and starts the joined-user and photo-page requests.
 * queryPlaceData pages through photos by skip and LIMIT and either replaces or appends rows in one
 * PlaceItemAdapter. Row actions (like, collect, comment, share, gallery, delete, report) update
 * the row at once and call the request API, and like and collect revert when the server code is
 * not "0". The fragment reads and writes fields of its host PlaceDetailActivity (mPlaceBean,
 * placeUserListBean, optionDialog), so it must be hosted by that activity.
 */
package com.elrovo.artist.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.huewu.pla.lib.MultiColumnListView;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnVisibleItemChangedListener;
import com.lee.pullrefresh.ui.PullToRefreshFallsListView;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.activitys.LagerImageGellryActivity;
import com.elrovo.activitys.PhotoZanListActivity;
import com.elrovo.activitys.PlaceDetailActivity;
import com.elrovo.activitys.PlaceDetailActivity.PlaceUserListBean;
import com.elrovo.activitys.PlaceDetailActivity.ReturnTopListener;
import com.elrovo.activitys.ProductDiscuessActivity;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKDownloadHelper;
import com.elrovo.api.YKDownloadHelper.DownloadTask;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.HuatiDetailBean;
import com.elrovo.artist.bean.HuatiDetailBean.Data;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.artist.customview.AutoMarqueeTextView;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseFragment;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.CommonUtils.UIHelp;
import com.elrovo.utils.LogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class PlaceModeFragment extends BaseFragment {

	private PlaceDetailActivity mParentActivity;
	/**
	 * This is static, so setPlaceListMode on any instance changes the log tag for every instance
	 * to match the last mode set.
	 */
	public static String TAG = "PlaceModeFragment";
	private View rootView;
	private ListView mPlaceListView;
	/**
	 * Selects both the layout and the init path: 0 is the single list and 1 is the waterfall. Only
	 * these two values inflate a layout in onCreateView.
	 */
	private int mPlageListMode = 0;
	private MultiColumnListView mPlaceFallsListView;
	private PlaceItemAdapter adapter = null;
	private TextView mDescTV;
	private TextView mALLDescTV;
	private PullToRefreshFallsListView mRefreshFallsView;
	private PullToRefreshListView mRefreshListView;
	private LinearLayout mJoinUserLL;
	private TextView mPlaceJoinListTV;
	private Dialog mReportPhotoDialog;
	private Dialog optionDialog;
	private View mListModeView;
	private View mFallsModeView;
	private ExceptionView mExceptionView;
	/**
	 * Index of the tapped photo in the adapter list, sent to the gallery as its starting position.
	 */
	private int currPosition;
	/**
	 * True between onAttach and onDetach. Responses that arrive while detached skip creating or
	 * updating the adapter.
	 */
	private boolean isBindActivity;

	/**
	 * Returns this so the mode can be set while the fragment is created. It must be called before
	 * onCreateView, because the mode decides which layout and which init method are used.
	 */
	public Fragment setPlaceListMode(int listMode) {
		this.mPlageListMode = listMode;
		if (listMode == 0) {
			TAG = "SingleListFragment";
		} else if (listMode == 1) {
			TAG = "FallsListFragment";
		}
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mPlageListMode == 0) {
			rootView = inflater.inflate(R.layout.single_list_place_layout, null);
		} else if (mPlageListMode == 1) {
			rootView = inflater.inflate(R.layout.falls_list_place_layout, null);
		}

		// Must run first: initViews sets mParentActivity and the header views that the next lines
		// read.
		initViews();

		// The joined-user list is cached on the parent activity, so a fragment recreated after a
		// mode switch reuses it without a request. Pull-to-refresh fetches it again.
		if (mParentActivity.placeUserListBean == null) {
			queryPlaceUserList();
		} else {
			initPlaceUserList(mParentActivity.placeUserListBean.data);
		}

		// The first call runs with skip 0 and loadMode 0 (REFRESH), so it loads the first page
		// from the start.
		queryPlaceData();
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		isBindActivity = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		isBindActivity = false;
	}

	private void hideCreatePhotoBtn() {
		mParentActivity.hideCreatePhotoBtn();
	}

	private void showCreatePhotoBtn() {
		mParentActivity.showCreatePhotoBtn();
	}

	private void initViews() {
		// getActivity is non-null here because onCreateView runs after onAttach.
		mParentActivity = (PlaceDetailActivity) getActivity();
		mExceptionView = (ExceptionView) findViewById(R.id.exception_view);
		if (mPlageListMode == 0) {
			initSingleListLayout();
		} else {
			initFallsListLayout();
		}

		// The short and full description views get the same text. Tapping the short one swaps it
		// for the full one, and nothing swaps it back.
		mDescTV.setText(mParentActivity.mPlaceBean.desc);
		mALLDescTV.setText(mParentActivity.mPlaceBean.desc);
		mDescTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDescTV.setVisibility(View.GONE);
				mALLDescTV.setVisibility(View.VISIBLE);

			}
		});

		// The mode switches ask the parent to rebuild the feed in the other mode and store the
		// choice in the application, so later screens open in the same mode.
		mListModeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mParentActivity.updataPlaceMode(0);
				YKApplication.getInstance().setHuaTiShowMode(0);
			}
		});
		mFallsModeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mParentActivity.updataPlaceMode(1);
				YKApplication.getInstance().setHuaTiShowMode(1);
			}
		});
		// 返回顶部
		mParentActivity.setReturnTopListener(new ReturnTopListener() {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				mParentActivity.hideReturnTopView();
				// Only the view for the current mode is non-null, so each null check leaves the
				// other one alone.
				if (mPlaceListView != null) {
					mPlaceListView.setSelection(0);
				}
				if (mPlaceFallsListView != null) {
					mPlaceFallsListView.setSelectionFromTop(0, 0);
				}
			}
		});
	}

	private void initSingleListLayout() {
		// Header shared with the waterfall layout. It is added to the list here, before any
		// adapter is set in queryPlaceData; older ListView versions require headers to be added
		// first.
		View headView = LayoutInflater.from(getActivity()).inflate(R.layout.place_detail_head_view, null);
		mDescTV = (TextView) headView.findViewById(R.id.place_desc_tv);
		mALLDescTV = (TextView) headView.findViewById(R.id.place_desc_all_tv);
		TextView placeNameTV = (TextView) headView.findViewById(R.id.place_name_tv);
		placeNameTV.setText(mParentActivity.mPlaceBean.name);
		mPlaceJoinListTV = (TextView) headView.findViewById(R.id.member_count_tv);
		mJoinUserLL = (LinearLayout) headView.findViewById(R.id.join_user_ll);
		TextView photoCountTV = (TextView) headView.findViewById(R.id.photo_count_tv);
		photoCountTV.setText(String.format("%d张", mParentActivity.mPlaceBean.count));
		mListModeView = headView.findViewById(R.id.list_mode_view);
		mFallsModeView = headView.findViewById(R.id.falls_mode_view);
		// Marks the current mode as selected in the header's mode switch.
		mListModeView.setSelected(true);

		mRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
		mRefreshListView.setScrollLoadEnabled(true);
		mRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down starts again from offset 0 and replaces the rows, and it also reloads
				// the joined users so both header and list are current.
				skip = 0;
				loadMode = REFRESH;
				queryPlaceData();
				queryPlaceUserList();
			}

			@Override
			public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView) {
				mParentActivity.showLoadMoreView();
				// Paging is offset based: the next request skips as many rows as are already
				// shown. Until a first page has created the adapter, it loads from the start.
				skip = adapter == null ? 0 : adapter.getCount();
				loadMode = adapter == null ? REFRESH : MORE;
				queryPlaceData();
			}
		});
		mRefreshListView.setOnVisibleItemChangeListener(new OnVisibleItemChangedListener() {

			@Override
			public void onVisibleItemChanged(int firstVisibleItemIndex, int visibleItemCount) {
				// Reaching the top always shows the create button again. The return-top control
				// appears once the first visible index reaches 2; the header counts as index 0.
				if (firstVisibleItemIndex == 0) {
					showCreatePhotoBtn();
				}
				mParentActivity.toggleReturnTopView(firstVisibleItemIndex >= 2);
			}
		});

		mPlaceListView = mRefreshListView.getRefreshableView();
		UIHelp.initListView(getActivity(), mPlaceListView, CommonUtils.PhoneUtil.dpToPx(getResources(), 10));
		// The list view's divider and padding setup runs before the header is attached.
		mPlaceListView.addHeaderView(headView);
	}

	private void initFallsListLayout() {
		// Same header as the single list, plus a top padding view that only this layout makes
		// visible.
		View headView = LayoutInflater.from(getActivity()).inflate(R.layout.place_detail_head_view, null);
		mDescTV = (TextView) headView.findViewById(R.id.place_desc_tv);
		mALLDescTV = (TextView) headView.findViewById(R.id.place_desc_all_tv);
		TextView photoCountTV = (TextView) headView.findViewById(R.id.photo_count_tv);
		photoCountTV.setText(String.format("%d张", mParentActivity.mPlaceBean.count));
		TextView placeNameTV = (TextView) headView.findViewById(R.id.place_name_tv);
		placeNameTV.setText(mParentActivity.mPlaceBean.name);
		mPlaceJoinListTV = (TextView) headView.findViewById(R.id.member_count_tv);
		mJoinUserLL = (LinearLayout) headView.findViewById(R.id.join_user_ll);
		mListModeView = headView.findViewById(R.id.list_mode_view);
		mFallsModeView = headView.findViewById(R.id.falls_mode_view);
		View paddingView = headView.findViewById(R.id.top_padding_view);
		paddingView.setVisibility(View.VISIBLE);
		mFallsModeView.setSelected(true);

		mRefreshFallsView = (PullToRefreshFallsListView) findViewById(R.id.refresh_falls_view);
		mRefreshFallsView.setScrollLoadEnabled(true);
		mRefreshFallsView.setOnRefreshListener(new OnRefreshListener<MultiColumnListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<MultiColumnListView> refreshView) {
				skip = 0;
				loadMode = REFRESH;
				queryPlaceData();
				queryPlaceUserList();
			}

			@Override
			public void onPullUpToLoad(PullToRefreshBase<MultiColumnListView> refreshView) {
				mParentActivity.showLoadMoreView();
				skip = adapter == null ? 0 : adapter.getCount();
				loadMode = adapter == null ? REFRESH : MORE;
				queryPlaceData();
			}
		});
		mRefreshFallsView.setOnVisibleItemChangeListener(new OnVisibleItemChangedListener() {

			@Override
			public void onVisibleItemChanged(int firstVisibleItemIndex, int visibleItemCount) {
				if (firstVisibleItemIndex == 0) {
					showCreatePhotoBtn();
				}
				// The threshold is 4 here rather than 2, because several columns fit side by side
				// and the first visible index grows faster as the user scrolls.
				mParentActivity.toggleReturnTopView(firstVisibleItemIndex >= 4);
			}
		});

		mPlaceFallsListView = mRefreshFallsView.getRefreshableView();

		mPlaceFallsListView.setColumPadding(5, 5);
		mPlaceFallsListView.setSelector(getResources().getDrawable(R.drawable.transparent));
		mPlaceFallsListView.addHeaderView(headView);
	}

	private void showLoading() {
		// Used only while no adapter exists, so the full-screen loading state appears on the first
		// load and not on later pulls.
		mExceptionView.setVisibility(View.VISIBLE);
		mExceptionView.showLoadingView();
	}

	private void hideExceptionView() {
		mExceptionView.setVisibility(View.GONE);
	}

	/**
	 * Looks up ids inside rootView, so it works only after onCreateView has inflated rootView.
	 */
	private View findViewById(int id) {
		return rootView.findViewById(id);
	}

	/**
	 * Scrolls whichever list exists back to its first item, header included.
	 */
	public void scrollToTop() {
		if (mPlaceFallsListView != null) {
			mPlaceFallsListView.setSelectionFromTop(0, 0);
		}
		if (mPlaceListView != null) {
			mPlaceListView.setSelection(0);
		}
	}

	/**
	 * Ends the pull indicator of whichever refresh view the current mode created.
	 */
	private void refreshOnComplete() {
		if (mRefreshListView != null) {
			mRefreshListView.onRefreshComplete();
		}
		if (mRefreshFallsView != null) {
			mRefreshFallsView.onRefreshComplete();
		}
	}

	/**
	 * Offset for the next page request. It is 0 on refresh and the adapter's row count on
	 * load-more.
	 */
	private int skip;
	/**
	 * Page size. A page that returns exactly this many rows is taken to mean that more may follow.
	 */
	private int LIMIT = 20;
	/**
	 * Rows to hand to the adapter after a response. After a MORE load it is the adapter's own list
	 * object.
	 */
	private ArrayList<Data> datas = null;

	private void queryPlaceData() {
		// The loading view appears only before the first page has created the adapter.
		if (adapter == null) {
			showLoading();
		}
		if (mPlageListMode == 0) {
			mRefreshListView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		} else if (mPlageListMode == 1) {
			mRefreshFallsView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		}
		YKRequesetApi.requestPlazaListDetail(mParentActivity.mPlaceBean.id, String.valueOf(skip), String.valueOf(LIMIT), "",
				new RequestCallback() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						hideExceptionView();
						refreshOnComplete();
						mParentActivity.hideLoadMoreView();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						hideExceptionView();
						refreshOnComplete();
						mParentActivity.hideLoadMoreView();
						// The body is parsed only when the headers mark it as JSON. Otherwise only
						// the indicators are cleared.
						if (YKRequesetApi.isJsonResult(headers)) {
							HuatiDetailBean placeBean = new Gson().fromJson(content, HuatiDetailBean.class);
							// Code "0" means success. Any other code, or a null parse, leaves the
							// list unchanged.
							if (placeBean != null && "0".equals(placeBean.code)) {
								// MORE is only set when an adapter exists, so adapter.datas is
								// non-null here. New rows are appended into that same list: 20
								// shown plus 20 new gives 40, and the next skip is 40. An empty
								// page leaves datas as the list from the previous load.
								if (loadMode == MORE) {
									if (placeBean.data != null && placeBean.data.size() > 0) {
										datas = adapter.datas;
										for (Data data : placeBean.data) {
											datas.add(data);
										}
									}
								} else if (loadMode == REFRESH) {
									// REFRESH replaces the rows with this page. A null page is
									// allowed, because getCount treats null as 0.
									datas = placeBean.data;
								}
								boolean hasMoreData;
								// Example: a page of 20 sets hasMoreData true; a page of 13 or a
								// null page sets it false, which stops further load-more calls.
								if (placeBean.data != null && placeBean.data.size() == LIMIT) {
									hasMoreData = true;
								} else {
									hasMoreData = false;
								}
								if (mRefreshListView != null) {
									mRefreshListView.setHasMoreData(hasMoreData);
								}
								if (mRefreshFallsView != null) {
									mRefreshFallsView.setHasMoreData(hasMoreData);
								}
								if (isBindActivity) {
									if (adapter == null) {
										// 第一次加载数据
										adapter = new PlaceItemAdapter(datas, placeBean.now);
										if (mPlaceListView != null) {
											mPlaceListView.setAdapter(adapter);
										}
										if (mPlaceFallsListView != null) {
											mPlaceFallsListView.setAdapter(adapter);
										}
									} else {
										// Later loads pass either the appended list (the same
										// object) or the new page, together with the fresh server
										// time.
										adapter.changeData(datas, placeBean.now);
									}
								}
							}
						}
					}
				});
	}

	/**
	 * Rebuilds the avatar row: it sets the member count, clears old children, adds one 42dp oval
	 * per user, then adds a "more" button. Null data changes nothing. An empty list updates the
	 * count and leaves the row empty, without the button.
	 */
	private void initPlaceUserList(PlaceUserListBean.Data data) {
		if (data != null) {
			mPlaceJoinListTV.setText(String.format("参与人数: %d", data.count));
			mJoinUserLL.removeAllViews();
			final int headWidth = CommonUtils.PhoneUtil.dpToPx(getResources(), 42);
			int pd_5 = CommonUtils.PhoneUtil.dpToPx(getResources(), 5);
			// One LayoutParams object, with a 5dp margin on every side, is shared by every avatar
			// and by the more button, so they all get the same size.
			LinearLayout.LayoutParams childParam = new LinearLayout.LayoutParams(headWidth, headWidth);
			childParam.setMargins(pd_5, pd_5, pd_5, pd_5);
			if (data.list != null && data.list.size() > 0) {
				for (SimpleUser user : data.list) {
					final OvalImageView headOiv = new OvalImageView(getActivity());
					headOiv.setLayoutParams(childParam);
					headOiv.setImageResource(R.drawable.default_head);
					String headKey = user.avatar;
					// A key that starts with "http" is used as is. Otherwise the URL is HOST + key
					// + "-AvatarThumb"; for example, key "abc" gives HOST + "abc-AvatarThumb".
					String headPath = YKConstance.QiNiu.HOST + headKey + "-AvatarThumb";
					if (!TextUtils.isEmpty(headKey) && headKey.startsWith("http")) {
						headPath = headKey;
					}
					// The default head image is set before loading and again on failure, so a
					// broken URL still shows a placeholder.
					ImageLoader.getInstance().displayImage(headPath, headOiv, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							headOiv.setImageResource(R.drawable.default_head);
						}
					});
					headOiv.setOnClickListener(new ShowUserCenterListener(user));
					mJoinUserLL.addView(headOiv);
				}
				TextView moreUserBtn = new TextView(getActivity());
				moreUserBtn.setLayoutParams(childParam);
				moreUserBtn.setTextColor(getResources().getColor(R.color.gray_text_color2));
				moreUserBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
				moreUserBtn.setText("更多");
				moreUserBtn.setGravity(Gravity.CENTER);
				moreUserBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_oval_bg));
				moreUserBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the full joined-user list for this place.
						showPlaceUserList(mParentActivity.mPlaceBean.id);
					}
				});
				mJoinUserLL.addView(moreUserBtn);
			}
		}
	}

	/**
	 * REFRESH replaces the rows with the response page; MORE appends the page to the current rows.
	 */
	private final static int REFRESH = 0;
	private final static int MORE = 1;

	/**
	 * Starts at 0 (REFRESH). Set by the pull listeners before each queryPlaceData call.
	 */
	private int loadMode;

	private void queryPlaceUserList() {
		// Asks for the first 10 joined users (offset "0", count "10"). The parsed result is stored
		// on the parent even when its code is not "0", but the row is only rebuilt on code "0".
		YKRequesetApi.queryPlaceJoinUsers(mParentActivity.mPlaceBean.id, "0", "10", new RequestCallback() {

			@Override
			public void onFailure(Throwable error, String content) {
				// Failure is ignored, and the avatar row keeps whatever it showed before.
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				if (YKRequesetApi.isJsonResult(headers)) {
					mParentActivity.placeUserListBean = new Gson().fromJson(content, PlaceUserListBean.class);
					if (mParentActivity.placeUserListBean != null && "0".equals(mParentActivity.placeUserListBean.code)) {
						initPlaceUserList(mParentActivity.placeUserListBean.data);
					}
				}
			}
		});
	}

	/**
	 * One adapter serves both modes. Each row layout records the mode it was inflated for, so rows
	 * are rebuilt when the mode differs.
	 */
	private class PlaceItemAdapter extends BaseAdapter {

		private ArrayList<Data> datas;
		/**
		 * Role badge backgrounds, loaded once per adapter and reused for every row.
		 */
		private Drawable mStudentBG;
		private Drawable mTeacherBG;
		private Drawable mUnivBG;
		private Drawable mOtherBG;
		private long now;
		/**
		 * Upper bound for a row's image height: 60% of PIC_HEIGHT, truncated to an int.
		 */
		private int MAX_ITEM_HEIGHT;

		public PlaceItemAdapter(ArrayList<Data> datas, long now) {
			this.datas = datas;
			this.now = now;
			mStudentBG = getResources().getDrawable(R.drawable.student_concer_bg);
			mTeacherBG = getResources().getDrawable(R.drawable.teacher_concer_bg);
			mUnivBG = getResources().getDrawable(R.drawable.univ_concer_bg);
			mOtherBG = getResources().getDrawable(R.drawable.other_role_concer_bg);
			MAX_ITEM_HEIGHT = (int) (PIC_HEIGHT * 0.6);
		}

		/**
		 * Replaces both the rows and the reference time, then redraws. Passing the list the
		 * adapter already holds just redraws the appended rows.
		 */
		public void changeData(ArrayList<Data> datas, long now) {
			this.now = now;
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as 0 rows, which lets REFRESH accept a null page.
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id comes from the row object's hashCode, so it is not tied to the photo's server
			// id.
			return datas.get(position).hashCode();
		}

		private void findItemView(ViewHolder mHolder, View convertView) {
			// header
			mHolder.mUserNameTV = (TextView) convertView.findViewById(R.id.user_name_tv);
			mHolder.mUserFromTV = (AutoMarqueeTextView) convertView.findViewById(R.id.user_from_tv);
			mHolder.mZangTV = (TextView) convertView.findViewById(R.id.zang_tv);
			mHolder.mUserRoleTV = (TextView) convertView.findViewById(R.id.user_role_tv);

			// content
			mHolder.mImageLayout = convertView.findViewById(R.id.image_layout);
			ImageView view = (ImageView) mHolder.mImageLayout.findViewById(R.id.user_product_iv);
			// In the waterfall the image wraps its content up to the cap. In the single list it is
			// fixed at the cap, so every row has the same image height.
			view.setMaxHeight(MAX_ITEM_HEIGHT);
			if(mPlageListMode == 1){
				view.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			} else {
				view.getLayoutParams().height = MAX_ITEM_HEIGHT;
			}

			// footer
			mHolder.mZangLayout = convertView.findViewById(R.id.zang_view);
			mHolder.mDiscuessLayout = convertView.findViewById(R.id.discuess_view);
			mHolder.mMoreView = convertView.findViewById(R.id.more_option_ib);
			mHolder.mCollectLayout = convertView.findViewById(R.id.collect_view);
			mHolder.mTextTV = (TextView) convertView.findViewById(R.id.product_descript_tv);
			mHolder.mCommentTV = (TextView) convertView.findViewById(R.id.comment_tv);
			mHolder.mTimeTV = (TextView) convertView.findViewById(R.id.time_tv);
			mHolder.mUserPhotoIV = (OvalImageView) convertView.findViewById(R.id.user_photo_oiv);
			mHolder.mUserProductIV = (ImageView) convertView.findViewById(R.id.user_product_iv);
		}

		class ViewHolder {
			public View mImageLayout;
			public TextView mUserNameTV;
			public TextView mZangTV;
			public ImageView mUserProductIV;
			public OvalImageView mUserPhotoIV;
			public TextView mTimeTV;
			public TextView mCommentTV;
			public TextView mTextTV;
			public View mCollectLayout;
			public View mMoreView;
			public View mDiscuessLayout;
			public View mZangLayout;
			public TextView mUserRoleTV;
			public AutoMarqueeTextView mUserFromTV;
			/**
			 * -1 until a layout is inflated. It then holds the mode (0 or 1) that the row's layout
			 * was built for.
			 */
			public int mUIMode = -1;
		}

		private View getItemLayout(ViewHolder holder) {
			View convertView = null;
			if (mPlageListMode == 0) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.plaza_detail_item_layout, null);
			} else if (mPlageListMode == 1) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.wall_huati_detail_item_layout, null);
			}
			// Records the mode so getView can tell when a recycled row belongs to the other
			// layout.
			holder.mUIMode = mPlageListMode;
			findItemView(holder, convertView);
			convertView.setTag(holder);
			return convertView;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder = null;
			final Data data = datas.get(position);

			// A recycled row is reused only when its layout matches the current mode. Otherwise a
			// new row is inflated and the recycled one is dropped.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = getItemLayout(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
				if (mHolder.mUIMode != mPlageListMode) {
					mHolder = new ViewHolder();
					convertView = getItemLayout(mHolder);
				}
			}

			final ViewHolder holder = mHolder;

			// 判断是否已经点赞
			holder.mZangTV.setEnabled("0".equals(data.like_status));
			holder.mZangLayout.findViewById(R.id.zang_icon).setSelected("1".equals(data.like_status));
			ImageView collIV = (ImageView) holder.mCollectLayout.findViewById(R.id.collect_icon);
			TextView collTV = (TextView) holder.mCollectLayout.findViewById(R.id.collect_tv);
			// Only "0" counts as not collected; any other value, including null, shows the
			// collected style.
			if ("0".equals(data.favorite_status)) {
				collIV.setVisibility(View.VISIBLE);
				collTV.setTextColor(getResources().getColor(R.color.gray_text_color3));
				collTV.setText("收藏");
			} else {
				collIV.setVisibility(View.GONE);
				collTV.setTextColor(getResources().getColor(R.color.fource_color));
				collTV.setText("已收藏");
			}

			// onclick
			holder.mUserPhotoIV.setOnClickListener(new ShowUserCenterListener(data.user));

			setOnclicks(holder, data, position);

			// Image URL built as HOST + pic key + a size suffix taken from QiNiu.getUrlByPicWidth.
			String path = YKConstance.QiNiu.HOST + data.pic + YKConstance.QiNiu.getUrlByPicWidth();

			int[] color = data.color;
			// While the image loads, a three-part color fills the image area, and the old bitmap
			// of a recycled row is cleared. For example, color [200, 180, 160] gives
			// Color.rgb(200, 180, 160). Any other length keeps the previous background.
			if (color != null && color.length == 3) {
				holder.mUserProductIV.setImageDrawable(null);
				holder.mImageLayout.setBackgroundColor(Color.rgb(color[0], color[1], color[2]));
			}
			// Cleared on each bind and set only when this load completes. A share dialog opened
			// before then gets an empty local path.
			data.localImagePath = "";
			ImageLoader.getInstance().displayImage(path, holder.mUserProductIV, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					// On completion the cached file's path is stored for sharing, and the height
					// is clamped to the cap. With a cap of 600, a 900px bitmap shows at 600 and a
					// 400px bitmap shows at 400.
					String localPath = ImageLoader.getInstance().getDiskCache().get(imageUri).getAbsolutePath();
					data.localImagePath = localPath;
					data.imageHeight = loadedImage.getHeight() > MAX_ITEM_HEIGHT ? MAX_ITEM_HEIGHT : loadedImage.getHeight();
					view.getLayoutParams().height = data.imageHeight;
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					// Only out-of-memory failures tell the user; every other failure is silent.
					if (failReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
						UIHelp.showShortToast(R.string.OOM_error);
					}
				}
			});

			String key = data.user.avatar;
			// Same avatar URL rule as the joined-user row: an "http" key is used directly, and any
			// other key gets the host prefix and the "-AvatarThumb" suffix.
			String headPath = YKConstance.QiNiu.HOST + key + "-AvatarThumb";
			if (!TextUtils.isEmpty(key) && key.startsWith("http")) {
				headPath = key;
			}
			ImageLoader.getInstance().displayImage(headPath, holder.mUserPhotoIV, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					((ImageView) view).setImageResource(R.drawable.default_head);
				}
			});
			holder.mUserNameTV.setText(data.user.name);
			String role = data.user.role;
			// The badge background is picked by matching the role against three fixed lists of
			// role names, the third also matching any role that contains one of two keywords.
			// Anything else gets the other-role background.
			if (!TextUtils.isEmpty(role)) {
				if ("高一".equals(role) || "高二".equals(role) || "高三".equals(role) || "高中生".equals(role) || "初中生".equals(role)) {
					holder.mUserRoleTV.setBackgroundDrawable(mStudentBG);
				} else if ("大学生".equals(role) || "研究生".equals(role)) {
					holder.mUserRoleTV.setBackgroundDrawable(mUnivBG);
				} else if ("画室老师".equals(role) || "高中老师".equals(role) || "大学老师".equals(role) || "职业画家".equals(role)
						|| role.contains("老师") || role.contains("机构")) {
					holder.mUserRoleTV.setBackgroundDrawable(mTeacherBG);
				} else {
					holder.mUserRoleTV.setBackgroundDrawable(mOtherBG);
				}
			} else {
				// An empty role gets the default role text and the student background.
				holder.mUserRoleTV.setText(R.string.default_role);
				holder.mUserRoleTV.setBackgroundDrawable(mStudentBG);
			}
			// The text is set for every row, so a recycled badge never keeps an earlier user's
			// role.
			holder.mUserRoleTV.setText(TextUtils.isEmpty(role) ? getString(R.string.default_role) : role);
			String add = data.user.address;
			// An empty address falls back to the default address string, joined to the studio with
			// a single space.
			add = TextUtils.isEmpty(add) ? getString(R.string.default_address) : add;
			String studio = data.user.studio;
			String from = add + " " + studio;
			holder.mUserFromTV.setText(from);
			String descriable = data.text;
			// The description view is hidden for empty text, so rows without text take no space.
			if (TextUtils.isEmpty(descriable)) {
				holder.mTextTV.setVisibility(View.GONE);
			} else {
				holder.mTextTV.setVisibility(View.VISIBLE);
				holder.mTextTV.setText(descriable);
			}
			holder.mCommentTV.setText(data.comment_count);
			holder.mZangTV.setText(data.like_count);
			// The time string is parsed as a long and shown relative to the server's now value
			// from the latest load.
			long time = Long.parseLong(data.time);
			holder.mTimeTV.setText(CommonUtils.StringUtil.getTimeFormatText(time, now));
			return convertView;
		}

		private void setOnclicks(final ViewHolder holder, final Data data, final int position) {
			// The login state is captured when the row is bound, not when it is clicked.
			final boolean isLogin = YKApplication.getInstance().isLogin();
			holder.mCollectLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isLogin) {
						TextView collTV = (TextView) holder.mCollectLayout.findViewById(R.id.collect_tv);
						ImageView collIV = (ImageView) holder.mCollectLayout.findViewById(R.id.collect_icon);
						String userId = YKApplication.getInstance().getUserInfo().data.id;
						// The user cannot collect their own photo; a toast is shown instead.
						if (userId.equals(data.user.id)) {
							UIHelp.showShortToast(R.string.is_self_photo);
						} else {
							// The row flips to the opposite state at once, and the same collect
							// request is sent in both directions. collectPhoto puts back the
							// uncollected state if the server answers with a non-"0" code.
							if ("0".equals(data.favorite_status)) {
								data.favorite_status = "1";
								collIV.setVisibility(View.GONE);
								collTV.setTextColor(getResources().getColor(R.color.fource_color));
								collTV.setText(R.string.collected);
							} else {
								data.favorite_status = "0";
								collIV.setVisibility(View.VISIBLE);
								collTV.setTextColor(getResources().getColor(R.color.gray_text_color3));
								collTV.setText(R.string.collect);
							}
							collectPhoto(data, collIV, collTV);
						}
					} else {
						mParentActivity.showLoginDialog();
					}
				}
			});
			holder.mZangLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					UserInfo userInfo = YKApplication.getInstance().getUserInfo();
					// Liking needs login and a non-empty user id. Only an unliked photo can be
					// liked; a second tap shows a toast.
					if (isLogin && userInfo != null && !TextUtils.isEmpty(userInfo.data.id)) {
						View praiseView = holder.mZangLayout.findViewById(R.id.zang_icon);
						if ("0".equals(data.like_status)) {
							// The count is raised locally before the request: "7" becomes "8", and
							// an empty count becomes "1". toLike lowers it again if the server
							// rejects it.
							int i = TextUtils.isEmpty(data.like_count) ? 0 : Integer.parseInt(data.like_count);
							data.like_count = String.valueOf(i + 1);
							data.like_status = "1";
							TextView countTV = (TextView) v.findViewById(R.id.zang_tv);
							countTV.setText(data.like_count);
							praiseView.setSelected(true);
							toLike(data, countTV, praiseView);
						} else {
							UIHelp.showShortToast("已经赞过了");
						}
					} else {
						mParentActivity.showLoginDialog();
					}
				}
			});
			holder.mDiscuessLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDiscuess(data.id);
				}
			});
			holder.mMoreView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showOptionDialog(data);
				}
			});
			holder.mUserProductIV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The gallery gets every loaded row's pic key in adapter order, so
					// currPosition indexes the tapped photo in that list. A view report is then
					// sent for this photo, and its response is not handled.
					currPosition = position;
					ArrayList<String> imageList = new ArrayList<String>();
					for (int i = 0; i < datas.size(); i++) {
						Data beanData = datas.get(i);
						imageList.add(beanData.pic);
					}
					showLagerGellryView(imageList);
					YKRequesetApi.reportReview(data.id, new RequestCallback());
				}
			});
			holder.mUserProductIV.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Long press opens the options only in waterfall mode. It returns false, so
					// the press is not consumed.
					if (mPlageListMode == 1) {
						showOptionDialog(data);
					}
					return false;
				}
			});
		}
	}

	/**
	 * Sent after the row has already been toggled. A non-"0" code sets the row back to uncollected
	 * and shows the server message. A network failure is only logged, and the toggled state stays.
	 */
	private void collectPhoto(final Data detailBean, final View collIV, final TextView collTV) {
		String uid = YKApplication.getInstance().getUserInfo().data.id;
		YKRequesetApi.collectPhoto(uid, detailBean.id, new RequestCallback() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				BaseBean bean = new Gson().fromJson(content, BaseBean.class);
				if (!"0".equals(bean.code)) {
					detailBean.favorite_status = "0";
					collIV.setVisibility(View.VISIBLE);
					collTV.setTextColor(getResources().getColor(R.color.gray_text_color3));
					collTV.setText(R.string.collect);
					CommonUtils.UIHelp.showShortToast(bean.msg);
				}
			}
		});
	}

	/**
	 * Undoes an optimistic like when the server returns a non-"0" code: status goes back to "0"
	 * and the count drops by one, for example "8" to "7". A network failure is only logged.
	 */
	private void toLike(final Data data, final TextView countTV, final View praiseView) {
		YKRequesetApi.likePhoto(data.id, new RequestCallback() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				BaseBean bean = new Gson().fromJson(content, BaseBean.class);
				if (!"0".equals(bean.code)) {
					CommonUtils.UIHelp.showShortToast(bean.msg);
					data.like_status = "0";
					data.like_count = String.valueOf(Integer.parseInt(data.like_count) - 1);
					countTV.setText(data.like_count);
					praiseView.setSelected(false);
				}
			}
		});
	}

	private void showPlaceUserList(String id) {
		// Opens the joined-user list, passing the place id under the "PlaceId" key.
		startActivity(new Intent(getActivity(), PhotoZanListActivity.class).putExtra("PlaceId", id).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showDiscuess(String id) {
		// Opens the comment screen for one photo, passing its id under the "PhotoId" key.
		startActivity(new Intent(getActivity(), ProductDiscuessActivity.class).putExtra("PhotoId", id).setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showLagerGellryView(ArrayList<String> pathList) {
		// The gallery receives the pic key list and the start index. It is started for a result
		// with SHOW_LAGER_IMAGE_GELLRY and uses custom enter and exit animations.
		startActivityForResult(new Intent(getActivity(), LagerImageGellryActivity.class).putExtra("ImageArray", pathList).putExtra("Potision", currPosition), YKRequestCode.SHOW_LAGER_IMAGE_GELLRY);
		getActivity().overridePendingTransition(R.anim.activity_on, R.anim.activity_off);
	}

	private void showOptionDialog(final Data detailBean) {
		// The dialog is kept here and on the parent, so deletePhoto and reportPhoto can dismiss
		// it, and so can the parent.
		optionDialog = createOptionDialog(detailBean);
		mParentActivity.optionDialog = optionDialog;
		optionDialog.show();
	}

	/**
	 * Builds a bottom-aligned, full-width dialog with no title. A single ShareOnClickListener
	 * handles every button by view id.
	 */
	private Dialog createOptionDialog(final Data detailBean) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View contentView = dialog.getLayoutInflater().inflate(R.layout.share_option_layout, null);
		dialog.setContentView(contentView);

		dialog.setCanceledOnTouchOutside(true);

		ShareOnClickListener l = new ShareOnClickListener(detailBean);
		contentView.findViewById(R.id.weixin_view).setOnClickListener(l);
		contentView.findViewById(R.id.friend_view).setOnClickListener(l);
		contentView.findViewById(R.id.qq_view).setOnClickListener(l);
		contentView.findViewById(R.id.QZone_view).setOnClickListener(l);
		contentView.findViewById(R.id.sina_view).setOnClickListener(l);
		contentView.findViewById(R.id.tengx_weibo_view).setOnClickListener(l);
		ImageView mReportOrDeleteBtn = (ImageButton) contentView.findViewById(R.id.delete_or_report_btn);
		TextView mReportOrDelTV = (TextView) contentView.findViewById(R.id.del_or_report_tv);
		ImageButton mDownloadBtn = (ImageButton) contentView.findViewById(R.id.download_btn);
		mReportOrDeleteBtn.setOnClickListener(l);
		mDownloadBtn.setOnClickListener(l);

		String uid = YKApplication.getInstance().getUserInfo().data.id;
		// The owner of the photo gets the delete icon and label; everyone else gets report.
		// ShareOnClickListener makes the same comparison when the button is clicked.
		if (uid.equals(detailBean.user.id)) {
			mReportOrDeleteBtn.setImageResource(R.drawable.del_photo_icon);
			mReportOrDelTV.setText(R.string.delete);
		} else {
			mReportOrDeleteBtn.setImageResource(R.drawable.report_photo_icon);
			mReportOrDelTV.setText(R.string.report);
		}
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialog_in_out_animation);
		return dialog;
	}

	/**
	 * Takes a snapshot of one photo's fields when the dialog is built. imagePath is HOST + pic +
	 * "-.jpg", and localImagePath is the cache path the row recorded, or "" if its image had not
	 * loaded.
	 */
	public class ShareOnClickListener implements OnClickListener {

		private String imagePath, downLoadPath;
		private String photoId, uid;
		private String key, localImagePath;

		public ShareOnClickListener(Data detailBean) {
			imagePath = "";
			photoId = "";
			uid = "";
			downLoadPath = YKConstance.QiNiu.HOST + detailBean.pic;
			imagePath = downLoadPath + "-.jpg";
			photoId = detailBean.id;
			key = detailBean.pic;
			uid = detailBean.user.id;
			localImagePath = detailBean.localImagePath;
		}

		@Override
		public void onClick(View v) {
			// Each share target requires login and passes the remote and local image paths to the
			// parent's share method.
			switch (v.getId()) {
			case R.id.weixin_view:
				if (checkLogin()) {
					mParentActivity.shareToPlat(ShareSDK.getPlatform(Wechat.NAME), imagePath, localImagePath);
				}
				break;
			case R.id.friend_view:
				if (checkLogin()) {
					mParentActivity.shareToPlat(ShareSDK.getPlatform(WechatMoments.NAME), imagePath, localImagePath);
				}
				break;
			case R.id.qq_view:
				if (checkLogin()) {
					mParentActivity.shareToPlat(ShareSDK.getPlatform(QQ.NAME), imagePath, localImagePath);
				}
				break;
			case R.id.QZone_view:
				if (checkLogin()) {
					mParentActivity.shareToPlat(ShareSDK.getPlatform(QZone.NAME), imagePath, localImagePath);
				}
				break;
			case R.id.sina_view:
				if (checkLogin()) {
					mParentActivity.shareToPlat(ShareSDK.getPlatform(SinaWeibo.NAME), imagePath, localImagePath);
				}
				break;
			case R.id.tengx_weibo_view:
				if (checkLogin()) {
					mParentActivity.shareToPlat(ShareSDK.getPlatform(TencentWeibo.NAME), imagePath, localImagePath);
				}
				break;
			case R.id.delete_or_report_btn: // 删除或举报画作
				String userId = YKApplication.getInstance().getUserInfo().data.id;
				// The owner is sent to the parent's delete confirmation. Anyone else gets the
				// report-reason dialog.
				if (uid.equals(userId)) {
					mParentActivity.showDeleteDialog(photoId);
				} else {
					showReportPhotoDiallog(photoId);
				}
				break;
			case R.id.download_btn:
				// A second download of a URL that is already downloading is refused with a toast.
				// Otherwise the parent starts the download with the pic key and the URL.
				DownloadTask task = YKDownloadHelper.getInstance(getActivity()).queryDownloadTask(downLoadPath);
				if (task != null && task.isDownloading) {
					CommonUtils.UIHelp.showShortToast("该图片正在下载中");
				} else {
					mParentActivity.downloadFile(key, downLoadPath);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows the parent's login dialog whenever the user is not logged in, and returns the login
	 * state so callers can stop.
	 */
	private boolean checkLogin() {
		boolean isLogin = YKApplication.getInstance().isLogin();
		if (!isLogin) {
			mParentActivity.showLoginDialog();
		}
		return isLogin;
	}

	/**
	 * On code "0" the first row whose id matches is removed, then the adapter redraws with the new
	 * server time. The loop breaks right after removing, which avoids iterating a list that was
	 * just changed. Every successful response dismisses the option dialog.
	 */
	public void deletePhoto(final String id) {
		YKRequesetApi.deletePhoto(id, new RequestCallback() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				BaseBean bean = new Gson().fromJson(content, BaseBean.class);
				if (bean != null && "0".equals(bean.code)) {
					UIHelp.showLongToast("删除成功");
					ArrayList<Data> datas = adapter.datas;
					for (Data data : datas) {
						if (data.id.equals(id)) {
							datas.remove(data);
							break;
						}
					}
					adapter.changeData(datas, bean.now);
				}
				optionDialog.dismiss();
			}
		});
	}

	private Dialog createReportPhotoDialog(final String id) {
		final Dialog dialog = new Dialog(getActivity());
		// The dialog is 80% as wide as the x size from getPICSize, truncated to an int.
		int width = (int) (CommonUtils.PhoneUtil.getPICSize(getActivity().getWindowManager()).x * 0.8);
		View root = LayoutInflater.from(getActivity()).inflate(R.layout.report_photo_dialog_layout, null);
		dialog.setContentView(root);
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		win.setLayout(width, LayoutParams.WRAP_CONTENT);
		// Each of the four reason buttons sends the photo id with its reason string from
		// resources. The close button only dismisses the dialog.
		root.findViewById(R.id.dislike).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reportPhoto(id, getString(R.string.dislike));
			}
		});
		root.findViewById(R.id.eroticism).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reportPhoto(id, getString(R.string.eroticism));
			}
		});
		root.findViewById(R.id.ad).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reportPhoto(id, getString(R.string.ad));
			}
		});
		root.findViewById(R.id.other).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reportPhoto(id, getString(R.string.other));
			}
		});
		root.findViewById(R.id.close_iv).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	private void reportPhoto(final String id, final String reason) {
		// Any successful response dismisses both the options dialog and the report dialog. Only
		// code "0" shows the confirmation toast.
		YKRequesetApi.reportHuatiPhoto(id, reason, new RequestCallback() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				BaseBean bean = new Gson().fromJson(content, BaseBean.class);
				if ("0".equals(bean.code)) {
					UIHelp.showLongToast("举报成功,我们将尽快核实");
				}
				optionDialog.dismiss();
				mReportPhotoDialog.dismiss();
			}
		});
	}

	private void showReportPhotoDiallog(String photoId) {
		// A new dialog is built for each report, so the dialog always refers to the photo given
		// here.
		mReportPhotoDialog = createReportPhotoDialog(photoId);
		if (mReportPhotoDialog.isShowing()) {
			mReportPhotoDialog.dismiss();
		}
		mReportPhotoDialog.show();
	}

	/**
	 * Y position of the last touch-down, read by the next move event.
	 */
	private float lastY = 0;

	class OnScrollTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			// A downward finger move of more than 30px shows the create button, and any other move
			// hides it. For example, lastY 100 and currY 150 give -50, which shows it; currY 120
			// gives -20, which hides it. Returning false lets the list keep its own scrolling.
			if (action == MotionEvent.ACTION_DOWN) {
				lastY = event.getY();
			} else if (action == MotionEvent.ACTION_MOVE) {
				float currY = event.getY();
				int scoreY = (int) (lastY - currY);
				if (scoreY < 0 && Math.abs(scoreY) > 30) {
					showCreatePhotoBtn();
				} else {
					hideCreatePhotoBtn();
				}
			}
			return false;
		}
	}
}
