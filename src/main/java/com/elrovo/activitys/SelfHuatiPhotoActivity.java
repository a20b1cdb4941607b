/*
 * Lists one user's photo records from one of three queries, picked by the LoadType extra, and
 * shows them either as a single-column list or as a multi-column wall. The pull-to-refresh views
 * for the two layouts share one adapter, the mPhotoBean data set and the paging fields loadMode,
 * skip and lastid. A pull-down resets the paging fields and replaces the data; a pull-up points
 * the next query past the last loaded record and appends the result. Each row has like, collect,
 * comment, gallery and option-dialog actions, and that dialog's listener drives sharing through
 * ShareSDK's OnekeyShare, downloading, reporting or deleting. Deletion, re-download confirmation
 * and the gallery position come back through onActivityResult, keyed by request code.
 */
package com.elrovo.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKDownloadHelper;
import com.elrovo.api.YKDownloadHelper.DownloadTask;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.HuatiDetailBean;
import com.elrovo.artist.bean.HuatiDetailBean.Data;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.customview.AutoMarqueeTextView;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.dialog.YKDialogActivity;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 我的画题照片(收藏/发布/反馈)
 */
public class SelfHuatiPhotoActivity extends BaseActivity {

	/**
	 * The two layout modes. UI_MODE is static, so every instance shares it; initViews reloads it
	 * from the application, and the mode button writes it back there.
	 */
	public static final int UI_MODE_LIST = 0;
	public static final int UI_MODE_PULLWALL = 1;
	private static int UI_MODE = UI_MODE_PULLWALL;

	/**
	 * Values read from the LoadType extra; each selects a different query in initData and in both
	 * refresh listeners.
	 */
	public static final int HUATI_PHOTO = 10;
	public static final int COLLECT_PHOTO = 11;
	public static final int FEEDBACK_PHOTO = 12;
	/**
	 * Values for loadMode: REFRESH makes a successful response replace mPhotoBean, LOAD_MORE makes
	 * it append.
	 */
	private static final int REFRESH = 0;
	private static final int LOAD_MORE = 1;
	/**
	 * Page size sent with every query. Load-more stays enabled only when a response holds exactly
	 * this many records.
	 */
	private static final int LIMIT = 30;
	public static final String IS_OTHER = "IsOther";
	public static final String VUID = "VuId";
	public static final String LOAD_TYPE = "LoadType";

	private ListView mListView;
	private PullToRefreshListView mRefreshGridView;
	private PullToRefreshFallsListView mFallsRefreshView;
	private MultiColumnListView mMultiClolumnView;
	private ExceptionView mExceptionView;
	/**
	 * The one data set behind the adapter. Its now value is also the reference time for each row's
	 * relative timestamp.
	 */
	private HuatiDetailBean mPhotoBean;
	private HuatiListAdapter adapter;
	/**
	 * Paging state that every query sends. A pull-down resets it to REFRESH, 0 and empty; a
	 * pull-up sets it from the records already loaded.
	 */
	private int loadMode = REFRESH;
	private int skip = 0;
	private String lastid = "";
	private String title;
	/**
	 * Id of the photo the user asked to delete, held until the confirmation dialog returns in
	 * onActivityResult.
	 */
	private String clickPhotoId;
	private OnekeyShare mOnekeyShare;
	/**
	 * Built on first use and reused for every row; showOptionDialog retargets it at the tapped
	 * record.
	 */
	private Dialog optionDialog;
	/**
	 * Picture key of the last download request, kept so a confirmed re-download in
	 * onActivityResult knows which file to replace.
	 */
	private String imageKey;
	/**
	 * Id of the user whose photos are listed: the VuId extra when present, otherwise the logged-in
	 * user's id (see initData).
	 */
	private String vuid;
	private int type = HUATI_PHOTO;
	private View mReturnTopView;
	private boolean isOtherCenter;
	/**
	 * Index handed to the gallery activity and updated from the index it returns.
	 */
	private int currPosition;
	private ImageView mShowModeIV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_huati_photo_layout);
		// initViews must run first: it reads vuid from the intent and finds the views that
		// initData and the load callbacks use.
		initViews();
		initData();
	}

	private void initData() {
		// On a first create mPhotoBean is still null, so the loading state always shows until the
		// first response arrives.
		if (mPhotoBean == null || mPhotoBean.data == null
				|| mPhotoBean.data.size() == 0) {
			showLoadingData();
		}
		// Falls back to the logged-in user's own id when no VuId extra was given.
		if (TextUtils.isEmpty(vuid)) {
			vuid = YKApplication.getInstance().getUserInfo().data.id;
		}
		// Defaults to HUATI_PHOTO. A value other than the three known types starts no query and
		// leaves the layout's title text unchanged.
		type = getIntent().getIntExtra(LOAD_TYPE, HUATI_PHOTO);
		isOtherCenter = getIntent().getBooleanExtra(IS_OTHER, false);
		TextView titleTV = (TextView) findViewById(R.id.title_tv);
		if (type == HUATI_PHOTO) {
			loadHuatiData();
			if (isOtherCenter) {
				titleTV.setText(getString(R.string.ta_huati_photo));
			} else {
				titleTV.setText(getString(R.string.self_huati_photo));
			}
		} else if (type == COLLECT_PHOTO) {
			loadCollectData();
			if (isOtherCenter) {
				titleTV.setText(getString(R.string.ta_collect_photo));
			} else {
				titleTV.setText(getString(R.string.self_collect_photo));
			}
		} else if (type == FEEDBACK_PHOTO) {
			loadFeedbackData();
			if (isOtherCenter) {
				titleTV.setText(getString(R.string.ta_feedback_photo));
			} else {
				titleTV.setText(getString(R.string.self_feddback_photo));
			}
		}
		// Kept so that onResume can hand the title to the base activity.
		title = titleTV.getText().toString();
	}

	protected void onResume() {
		// Assigned before super.onResume() so the base class already holds this screen's title
		// when its own onResume runs.
		super.title = this.title;
		super.onResume();
	}

	private void loadCollectData() {
		// This query takes lastid, LIMIT, skip in that order, whereas querySelfHuatiList takes
		// skip before LIMIT.
		YKRequesetApi.querySelfCollectList(vuid, lastid, LIMIT, skip,
				new RequestCallback(this) {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						showErrorMessage(content);
						// Both refresh views are completed because either one may be the view the
						// user pulled.
						mRefreshGridView.onRefreshComplete();
						mFallsRefreshView.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						showContentView();
						HuatiDetailBean bean = new Gson().fromJson(content,
								HuatiDetailBean.class);
						// A code of "0" marks success; any other code leaves the current data and
						// views as they are.
						if ("0".equals(bean.code)) {
							// A refresh replaces the whole data set. A load-more appends each new
							// record to the existing list in server order.
							if (loadMode == REFRESH) {
								mPhotoBean = bean;
							} else if (loadMode == LOAD_MORE) {
								for (Data data : bean.data) {
									mPhotoBean.data.add(data);
								}
							}
							// A full page means more may follow. For example, 30 records returned
							// enables auto-loading, 12 disables it, and a null list counts as 0.
							boolean isAutoLoad = (bean.data == null ? 0 : bean.data.size()) == LIMIT;
							// Only the view for the current mode gets the new flag here, unlike
							// loadHuatiData, which updates both.
							if (UI_MODE == UI_MODE_LIST) {
								mRefreshGridView.setScrollLoadEnabled(isAutoLoad);
							} else {
								mFallsRefreshView.setHasMoreData(isAutoLoad);
							}
							showUI();
						} else {
							LogUtil.e(TAG, bean.msg);
						}
						mRefreshGridView.onRefreshComplete();
						mFallsRefreshView.onRefreshComplete();
					}
				});
	}

	private void loadFeedbackData() {
		// Same flow as loadCollectData, run against the feedback query.
		YKRequesetApi.querySelfFeedbackList(vuid, lastid, LIMIT, skip,
				new RequestCallback(this) {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						showErrorMessage(content);
						mRefreshGridView.onRefreshComplete();
						mFallsRefreshView.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						showContentView();
						HuatiDetailBean bean = new Gson().fromJson(content,
								HuatiDetailBean.class);
						// Code "0" is success; the data is replaced or appended according to
						// loadMode.
						if ("0".equals(bean.code)) {
							if (loadMode == REFRESH) {
								mPhotoBean = bean;
							} else if (loadMode == LOAD_MORE) {
								for (Data data : bean.data) {
									mPhotoBean.data.add(data);
								}
							}
							// More pages are expected only when exactly LIMIT records came back.
							boolean isAutoLoad = (bean.data == null ? 0 : bean.data.size()) == LIMIT;
							if (UI_MODE == UI_MODE_LIST) {
								mRefreshGridView.setScrollLoadEnabled(isAutoLoad);
							} else {
								mFallsRefreshView.setHasMoreData(isAutoLoad);
							}
							showUI();
						} else {
							LogUtil.e(TAG, bean.msg);
						}
						mRefreshGridView.onRefreshComplete();
						mFallsRefreshView.onRefreshComplete();
					}
				});
	}

	private void loadHuatiData() {
		// Unlike the other two loaders, this one null-checks the parsed bean and logs the raw
		// response on failure.
		YKRequesetApi.querySelfHuatiList(vuid, lastid, skip, LIMIT,
				new RequestCallback(this) {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						showErrorMessage(content);
						mRefreshGridView.onRefreshComplete();
						mFallsRefreshView.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						showContentView();
						HuatiDetailBean bean = new Gson().fromJson(content,
								HuatiDetailBean.class);
						if (bean != null && "0".equals(bean.code)) {
							if (loadMode == REFRESH) {
								mPhotoBean = bean;
							} else if (loadMode == LOAD_MORE) {
								for (Data data : bean.data) {
									mPhotoBean.data.add(data);
								}
							}
							// hasMore and setHasMoreData are not declared in this class and come
							// from BaseActivity.
							hasMore = (bean.data == null ? 0 : bean.data.size()) == LIMIT;

							// Both views get the flag, so switching layout modes later keeps the
							// correct load-more state.
							setHasMoreData(mRefreshGridView, hasMore);
							setHasMoreData(mFallsRefreshView, hasMore);
							showUI();
						} else {
							LogUtil.e(TAG, content);
						}
						// Runs on both success and error codes, so the pull indicator is always
						// released.
						mRefreshGridView.onRefreshComplete();
						mFallsRefreshView.onRefreshComplete();
					}
				});
	}

	/**
	 * Toggles only the list-mode refresh view against the exception view; showUI controls whether
	 * the wall view is visible.
	 */
	private void showContentView() {
		mRefreshGridView.setVisibility(View.VISIBLE);
		mExceptionView.setVisibility(View.GONE);
	}

	private void showExceptionView() {
		mRefreshGridView.setVisibility(View.GONE);
		mExceptionView.setVisibility(View.VISIBLE);
	}

	/**
	 * The exception view doubles as the loading indicator, shown in place of the content until a
	 * response arrives.
	 */
	private void showLoadingData() {
		showExceptionView();
		mExceptionView.showLoadingView();
	}

	/**
	 * The exception view shows the failure text passed in by the request callback.
	 */
	private void showErrorMessage(String message) {
		showExceptionView();
		mExceptionView.showErrorView(message);
	}

	private void showUI() {
		String time = CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
		// Only the visible mode's refresh view gets a new last-updated label.
		if(UI_MODE == UI_MODE_LIST) {
			mRefreshGridView.setLastUpdatedLabel(time);
		} else {
			mFallsRefreshView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime(time));
		}
		// The adapter is created on the first successful load and attached to both the list and
		// the wall, so one notifyDataSetChanged refreshes whichever is showing.
		if (adapter == null) {
			adapter = new HuatiListAdapter();
			mMultiClolumnView.setAdapter(adapter);
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Switches between the inner list of the list-mode view and the whole wall-mode refresh
		// view.
		if(UI_MODE == UI_MODE_PULLWALL) {
			mListView.setVisibility(View.GONE);
			mFallsRefreshView.setVisibility(View.VISIBLE);
		} else {
			mFallsRefreshView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());

		// vuid is read here, before initData applies its fallback to the logged-in user.
		if (getIntent() != null && getIntent().hasExtra(VUID)) {
			vuid = getIntent().getStringExtra(VUID);
		}
		mExceptionView = (ExceptionView) findViewById(R.id.exception_view);
		mRefreshGridView = (PullToRefreshListView) findViewById(R.id.photo_list_view);
		// The pull-to-refresh wrapper hosts a plain ListView; list mode binds to this inner view.
		mListView = mRefreshGridView.getRefreshableView();
		mReturnTopView = findViewById(R.id.return_top_tv);
		mReturnTopView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both views scroll to the top, because the button serves whichever layout is
				// showing.
				mListView.setSelection(0);
				mMultiClolumnView.setSelectionFromTop(0, 0);
			}
		});
		mRefreshGridView.setLastUpdatedLabel(CommonUtils.StringUtil
				.getCurrentTime("MM-dd HH:mm:ss"));
		mRefreshGridView
				.setOnVisibleItemChangeListener(new OnVisibleItemChangedListener() {
					@Override
					public void onVisibleItemChanged(int visibleItem,
							int totalItem) {
						// The return-to-top button appears once the reported visible item index
						// passes 10 and hides again at 10 or below.
						if (visibleItem > 10) {
							mReturnTopView.setVisibility(View.VISIBLE);
						} else {
							mReturnTopView.setVisibility(View.GONE);
						}
					}
				});
		mRefreshGridView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resets paging so the next query returns the first page and replaces all
						// data.
						loadMode = REFRESH;
						skip = 0;
						lastid = "";
						if (type == HUATI_PHOTO) {
							loadHuatiData();
						} else if (type == COLLECT_PHOTO) {
							loadCollectData();
						} else if (type == FEEDBACK_PHOTO) {
							loadFeedbackData();
						}
					}

					@Override
					public void onPullUpToLoad(
							PullToRefreshBase<ListView> refreshView) {
						loadMode = LOAD_MORE;
						// Continues after the loaded records. For example, with 30 records loaded
						// skip becomes 30 and lastid is the id of the record at index 29.
						skip = mPhotoBean.data == null ? 0 : mPhotoBean.data
								.size();
						lastid = mPhotoBean.data.get(skip - 1).id;
						if (type == HUATI_PHOTO) {
							loadHuatiData();
						} else if (type == COLLECT_PHOTO) {
							loadCollectData();
						} else if (type == FEEDBACK_PHOTO) {
							loadFeedbackData();
						}
					}
				});
		// Applies the shared list setup to the list-mode view, passing 15dp converted to pixels.
		CommonUtils.UIHelp
				.initListView(getBaseContext(), mListView, CommonUtils.PhoneUtil.dpToPx(getResources(), 15));
		
		// Loaded before any showUI call, so the first render uses the last saved mode.
		UI_MODE = YKApplication.getInstance().getHuaTiShowMode();
		mFallsRefreshView = (PullToRefreshFallsListView) findViewById(R.id.wall_refresh_view);
		mFallsRefreshView
				.setOnVisibleItemChangeListener(new OnVisibleItemChangedListener() {
					@Override
					public void onVisibleItemChanged(int visibleItem,
							int totalItem) {
						if (visibleItem > 10) {
							mReturnTopView.setVisibility(View.VISIBLE);
						} else {
							mReturnTopView.setVisibility(View.GONE);
						}
					}
				});
		mShowModeIV = (ImageView) findViewById(R.id.show_mode_iv);
		mShowModeIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the mode, saves it in the application and re-renders with the same
				// adapter.
				if(UI_MODE == UI_MODE_LIST) {
					UI_MODE = UI_MODE_PULLWALL;
				} else {
					UI_MODE = UI_MODE_LIST;
				}
				YKApplication.getInstance().setHuaTiShowMode(UI_MODE);
				showUI();
			}
		});
		// The wall-mode pull-to-refresh wrapper hosts a MultiColumnListView, which receives the
		// same adapter as the list.
		mMultiClolumnView = mFallsRefreshView.getRefreshableView();
		mMultiClolumnView.setVerticalScrollBarEnabled(true);
		mMultiClolumnView.setSelector(getResources().getDrawable(
				R.drawable.transparent));

		mFallsRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MultiColumnListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<MultiColumnListView> refreshView) {
						// Same reset and reload as the list-mode pull-down, so both views drive
						// one paging state.
						loadMode = REFRESH;
						skip = 0;
						lastid = "";
						if (type == HUATI_PHOTO) {
							loadHuatiData();
						} else if (type == COLLECT_PHOTO) {
							loadCollectData();
						} else if (type == FEEDBACK_PHOTO) {
							loadFeedbackData();
						}
					}

					@Override
					public void onPullUpToLoad(
							PullToRefreshBase<MultiColumnListView> refreshView) {
						// Same paging rule as the list-mode pull-up: skip is the loaded count and
						// lastid the last record's id.
						loadMode = LOAD_MORE;
						skip = mPhotoBean.data == null ? 0 : mPhotoBean.data
								.size();
						lastid = mPhotoBean.data.get(skip - 1).id;
						if (type == HUATI_PHOTO) {
							loadHuatiData();
						} else if (type == COLLECT_PHOTO) {
							loadCollectData();
						} else if (type == FEEDBACK_PHOTO) {
							loadFeedbackData();
						}
					}

				});
	}

	/**
	 * Serves rows to both the list and the wall from mPhotoBean. The row layout and the image
	 * sizing depend on UI_MODE at the moment a row view is created or bound.
	 */
	class HuatiListAdapter extends BaseAdapter {

		/**
		 * Caches a row's child views in the row's tag so recycled views skip the lookups.
		 */
		class ViewHolder {
			TextView mUserNameTV; // 用户名
			TextView mUserRoleTV; // 用户标识
			AutoMarqueeTextView mUserFromTV; // 画室,城市
			TextView mZangTV; // 赞
			View mZangLayout;
			View mImageLayout;
			View mCollectLayout;
			ImageView mUserProductIV; // 作品图
			TextView mTextTV; // 文本描述
			TextView mCommentTV; // 评论
			View mDiscuessLayout;
			TextView mTimeTV; // 时间文本
			OvalImageView mUserPhotoIV;
			View mMoreView;
		}

		/**
		 * Views of the shared option dialog, assigned once when createOptionDialog builds it.
		 */
		private ImageButton mReportOrDeleteBtn;
		private TextView mReportOrDelTV;
		private ImageButton mDownloadBtn;
		private ShareOnClickListener shareListener;
		/**
		 * Badge backgrounds for the role label, loaded once and picked per row from the user's
		 * role text.
		 */
		private Drawable mStudentBG, mTeacherBG, mUnivBG, mOtherBG;

		public HuatiListAdapter() {
			mStudentBG = getResources().getDrawable(
					R.drawable.student_concer_bg);
			mTeacherBG = getResources().getDrawable(
					R.drawable.teacher_concer_bg);
			mUnivBG = getResources().getDrawable(R.drawable.univ_concer_bg);
			mOtherBG = getResources().getDrawable(
					R.drawable.other_role_concer_bg);
		}

		public ShareOnClickListener getShareListener() {
			return shareListener;
		}

		@Override
		public int getCount() {
			// Reports zero rows until the first successful load sets mPhotoBean.
			return mPhotoBean == null ? 0 : mPhotoBean.data.size();
		}

		@Override
		public Object getItem(int position) {
			return mPhotoBean.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the record object's hashCode as the row id.
			return mPhotoBean.data.get(position).hashCode();
		}

		/**
		 * Looks up the row's child views and sizes the product image for the current mode, then
		 * stores the holder as the view's tag.
		 */
		private void findItemView(ViewHolder mHolder, View convertView) {
			mHolder.mUserNameTV = (TextView) convertView
					.findViewById(R.id.user_name_tv); // 用户名
			mHolder.mUserRoleTV = (TextView) convertView
					.findViewById(R.id.user_role_tv); // 用户标识
			mHolder.mUserFromTV = (AutoMarqueeTextView) convertView
					.findViewById(R.id.user_from_tv); // 画室,城市
			mHolder.mZangTV = (TextView) convertView.findViewById(R.id.zang_tv); // 赞
			mHolder.mImageLayout = convertView.findViewById(R.id.image_layout);
			View im = mHolder.mImageLayout
					.findViewById(R.id.user_product_iv);
			// The wall wraps the image height. The list uses 60% of the height from getPICSize;
			// for example, 1000 gives 600 pixels.
			if(UI_MODE == UI_MODE_PULLWALL) {
				im.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
				im.getLayoutParams().height = (int) (CommonUtils.PhoneUtil.getPICSize(getWindowManager()).y * 0.6);
			}
			// In both modes the image width is the x value from getPICSize.
			im.getLayoutParams().width = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x;
			mHolder.mZangLayout = convertView.findViewById(R.id.zang_view);
			mHolder.mDiscuessLayout = convertView
					.findViewById(R.id.discuess_view);
			mHolder.mMoreView = convertView.findViewById(R.id.more_option_ib);
			mHolder.mCollectLayout = convertView
					.findViewById(R.id.collect_view);
			mHolder.mTextTV = (TextView) convertView
					.findViewById(R.id.product_descript_tv); // 文本描述
			mHolder.mCommentTV = (TextView) convertView
					.findViewById(R.id.comment_tv); // 评论
			mHolder.mTimeTV = (TextView) convertView.findViewById(R.id.time_tv); // 时间文本
			mHolder.mUserPhotoIV = (OvalImageView) convertView
					.findViewById(R.id.user_photo_oiv);
			mHolder.mUserProductIV = (ImageView) convertView
					.findViewById(R.id.user_product_iv);
			convertView.setTag(mHolder);
		}

		/**
		 * Opens the tapped user's center in a new task, passing the SimpleUser under VUserInfo.
		 */
		private void showUserCenter(SimpleUser mInfo) {
			startActivity(new Intent(getBaseContext(), UserCenterActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(
							"VUserInfo", mInfo));
		}

		/**
		 * The row was already toggled locally before this call; the response is only logged, so
		 * the UI does not change on failure.
		 */
		private void collectPhoto(String uid, String id) {
			YKRequesetApi.collectPhoto(uid, id, new RequestCallback(
					SelfHuatiPhotoActivity.this) {
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					LogUtil.e(TAG, content);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					super.onSuccess(statusCode, headers, content);
					LogUtil.i(TAG, content);
				}
			});
		}

		/**
		 * Like collectPhoto, sends the request after the row was updated locally and only logs the
		 * result.
		 */
		private void toLike(String artwork_id) {
			YKRequesetApi.likePhoto(artwork_id, new RequestCallback(
					SelfHuatiPhotoActivity.this) {
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					LogUtil.e(TAG, content);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					super.onSuccess(statusCode, headers, content);
					LogUtil.i(TAG, content);
				}
			});
		}

		/**
		 * Opens the discussion screen for the photo, passing its id as PhotoId.
		 */
		private void showDiscuess(String id, String key) {
			startActivity(new Intent(getBaseContext(),
					ProductDiscuessActivity.class)
					.putExtra("PhotoId", id)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}

		/**
		 * Builds a title-less dialog anchored to the bottom edge at full width. All six share
		 * targets, the delete/report button and the download button report to one
		 * ShareOnClickListener bound to the given record.
		 */
		private Dialog createOptionDialog(Data detailBean) {
			Dialog dialog = new Dialog(SelfHuatiPhotoActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View contentView = dialog.getLayoutInflater().inflate(
					R.layout.share_option_layout, null);
			dialog.setContentView(contentView);

			shareListener = new ShareOnClickListener(detailBean);

			contentView.findViewById(R.id.weixin_view).setOnClickListener(
					shareListener);
			contentView.findViewById(R.id.friend_view).setOnClickListener(
					shareListener);
			contentView.findViewById(R.id.qq_view).setOnClickListener(
					shareListener);
			contentView.findViewById(R.id.QZone_view).setOnClickListener(
					shareListener);
			contentView.findViewById(R.id.sina_view).setOnClickListener(
					shareListener);
			contentView.findViewById(R.id.tengx_weibo_view).setOnClickListener(
					shareListener);
			mReportOrDeleteBtn = (ImageButton) contentView
					.findViewById(R.id.delete_or_report_btn);
			mReportOrDelTV = (TextView) contentView
					.findViewById(R.id.del_or_report_tv);
			mDownloadBtn = (ImageButton) contentView
					.findViewById(R.id.download_btn);
			mReportOrDeleteBtn.setOnClickListener(shareListener);
			mDownloadBtn.setOnClickListener(shareListener);
			Window win = dialog.getWindow();
			win.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.transparent));
			win.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			win.setGravity(Gravity.BOTTOM);
			win.setWindowAnimations(R.style.dialog_in_out_animation);
			return dialog;
		}

		private void showOptionDialog(Data detailBean) {
			// The dialog is built once. Later calls retarget the existing listener with changeData
			// instead of rebuilding the views.
			if (optionDialog == null) {
				optionDialog = createOptionDialog(detailBean);
			} else {
				shareListener.changeData(detailBean);
			}
			String uid = YKApplication.getInstance().getUserInfo().data.id;
			// The owner of the photo sees a delete option; anyone else sees a report option in the
			// same button.
			if (uid.equals(detailBean.user.id)) {
				mReportOrDeleteBtn.setImageResource(R.drawable.del_photo_icon);
				mReportOrDelTV.setText(R.string.delete);
			} else {
				mReportOrDeleteBtn
						.setImageResource(R.drawable.report_photo_icon);
				mReportOrDelTV.setText(R.string.report);
			}
			optionDialog.show();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Read before any view work; the row's listeners below capture this record as final.
			final Data detailBean = (Data) getItem(position);
			final ViewHolder mHolder;
			// New rows are inflated with the layout for the current mode; recycled rows reuse
			// their holder.
			if (convertView == null) {
				mHolder = new ViewHolder();
				if(UI_MODE == UI_MODE_LIST) {
					convertView = LayoutInflater.from(getBaseContext()).inflate(
							R.layout.plaza_detail_item_layout, null);
				} else {
					convertView = LayoutInflater.from(getBaseContext()).inflate(
							R.layout.wall_huati_detail_item_layout, null);
				}
				findItemView(mHolder, convertView);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			// imageHeight becomes positive only after this record's image has loaded once (see
			// onLoadingComplete below). From then on the wall reserves the bitmap's height and the
			// list reserves its fixed 60%.
			if (detailBean.imageHeight > 0) {
				View im = mHolder.mImageLayout
						.findViewById(R.id.user_product_iv);
				if(UI_MODE == UI_MODE_PULLWALL) {
					im.getLayoutParams().height = detailBean.imageHeight;
				} else {
					im.getLayoutParams().height = (int) (CommonUtils.PhoneUtil.getPICSize(getWindowManager()).y * 0.6);
				}
			}

			// A like_status of "0" keeps the like label enabled and the icon unselected; any other
			// value shows the record as liked.
			if ("0".equals(detailBean.like_status)) {
				mHolder.mZangTV.setEnabled(true);
			} else {
				mHolder.mZangTV.setEnabled(false);
			}
			final View praiseView = mHolder.mZangLayout
					.findViewById(R.id.zang_icon);

			if ("0".equals(detailBean.like_status)) {
				praiseView.setSelected(false);
			} else {
				praiseView.setSelected(true);
			}

			final ImageView collIV = (ImageView) mHolder.mCollectLayout
					.findViewById(R.id.collect_icon);
			final TextView collTV = (TextView) mHolder.mCollectLayout
					.findViewById(R.id.collect_tv);

			// A favorite_status of "0" shows the collect icon with gray collect text; any other
			// value hides the icon and shows collected text in the accent color.
			if ("0".equals(detailBean.favorite_status)) {
				collIV.setVisibility(View.VISIBLE);
				collTV.setTextColor(getResources().getColor(
						R.color.gray_text_color3));
				collTV.setText(R.string.collect);
			} else {
				collIV.setVisibility(View.GONE);
				collTV.setTextColor(getResources()
						.getColor(R.color.fource_color));
				collTV.setText(R.string.collected);
			}
			mHolder.mUserPhotoIV.setOnClickListener(new OnClickListener() {
				// Counts taps on one's own avatar for this listener. Taps 1 to 5 show is_self, the
				// sixth shows is_self_too and resets the count; rebinding the row creates a new
				// listener and resets it as well.
				int clickCount = 0;
				
				@Override
				public void onClick(View v) {
					
					String uid = YKApplication.getInstance().getUserInfo().data.id;
					String userId = detailBean.user.id;
					if (uid.equals(userId)) {
						clickCount ++;
						if(clickCount > 5) {
							clickCount = 0;
							CommonUtils.UIHelp.showShortToast(R.string.is_self_too);
						} else {
							CommonUtils.UIHelp.showShortToast(R.string.is_self);
						}
					} else {
						showUserCenter(detailBean.user);
					}
				}
			});
			mHolder.mCollectLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String userId = YKApplication.getInstance().getUserInfo().data.id;
					// Collecting one's own photo only shows a toast. Otherwise favorite_status and
					// the row are flipped locally, and the same collect request is sent in both
					// directions.
					if (userId.equals(detailBean.user.id)) {
						CommonUtils.UIHelp.showShortToast("这是自己的作品");
					} else {
						if ("0".equals(detailBean.favorite_status)) {
							detailBean.favorite_status = "1";
							collIV.setVisibility(View.GONE);
							collTV.setTextColor(getResources().getColor(
									R.color.fource_color));
							collTV.setText(R.string.collected);
						} else {
							detailBean.favorite_status = "0";
							collIV.setVisibility(View.VISIBLE);
							collTV.setTextColor(getResources().getColor(
									R.color.gray_text_color3));
							collTV.setText(R.string.collect);
						}
						collectPhoto(userId, detailBean.id);
					}
				}
			});

			mHolder.mZangLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Liking works once per record. For example, a like_count of "4" becomes "5",
					// an empty count is taken as 0, and like_status becomes "1", so later taps
					// only show a toast.
					if ("0".equals(detailBean.like_status)) {
						int i = TextUtils.isEmpty(detailBean.like_count) ? 0
								: Integer.parseInt(detailBean.like_count);
						detailBean.like_count = String.valueOf(++i);
						detailBean.like_status = "1";
						v.findViewById(R.id.zang_tv).setSelected(true);
						((TextView) v.findViewById(R.id.zang_tv))
								.setText(detailBean.like_count);
						praiseView.setSelected(true);
						toLike(detailBean.id);
					} else {
						CommonUtils.UIHelp.showShortToast("已经赞过了");
					}
				}
			});

			mHolder.mDiscuessLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDiscuess(detailBean.id, detailBean.pic);
				}
			});

            mHolder.mMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOptionDialog(detailBean);
                }
            });

			// The gallery gets the keys of every loaded picture and the tapped position; a review
			// report for this record is sent alongside.
			mHolder.mUserProductIV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ArrayList<String> imageList = new ArrayList<String>();
					if (mPhotoBean != null && mPhotoBean.data != null) {
						for (int i = 0; i < mPhotoBean.data.size(); i++) {
							Data data = mPhotoBean.data.get(i);
							imageList.add(data.pic);
						}
					}
					currPosition = position;
					showLagerGellryView(imageList);
					YKRequesetApi.reportReview(detailBean.id,
							new RequestCallback());
				}
			});

			mHolder.mUserProductIV
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							// The long press opens the option dialog only in wall mode; in list
							// mode it returns false and is not consumed.
							if(UI_MODE == UI_MODE_PULLWALL) {
								showOptionDialog(detailBean);
							}
							// In wall mode the long press is consumed, so releasing it does not
							// also open the gallery.
							return UI_MODE == UI_MODE_PULLWALL;
						}
					});

			// The image is requested at half the width from getPICSize; for example, 720 passes
			// 360 to QiNiu.getUrl.
			int PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x;
			String path = YKConstance.QiNiu.HOST + detailBean.pic
					+ YKConstance.QiNiu.getUrl(PIC_WIDTH / 2);

			LogUtil.i(TAG, path);
			int[] color = detailBean.color;
			// Falls back to black when the record has no color or fewer than three components.
			if (color == null || color.length < 3) {
				color = new int[] { 0, 0, 0 };
			}
			// The placeholder background uses the record's color while the image is still loading.
			mHolder.mImageLayout.setBackgroundColor(Color.rgb(color[0],
					color[1], color[2]));
			// Clears the previous image so a recycled row does not show another record's picture
			// while this one loads.
			mHolder.mUserProductIV.setImageDrawable(null);
			ImageLoader.getInstance().displayImage(path,
					mHolder.mUserProductIV, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// Stores the loaded height on the record so the next bind in wall mode
							// reserves the right space.
							detailBean.imageHeight = loadedImage.getHeight();
							Animation animation = AnimationUtils.loadAnimation(
									getBaseContext(), R.anim.image_show_anim);
							((ImageView) view).setAnimation(animation);
							((ImageView) view).startAnimation(animation);
						}
					});
			String headPath = detailBean.user.avatar;
			if (!TextUtils.isEmpty(headPath)) {
				// An avatar that already starts with http is loaded as it is; anything else is
				// treated as a key, prefixed with the QiNiu host and suffixed with -AvatarThumb.
				if (headPath.startsWith("http")) {
					ImageLoader.getInstance().displayImage(headPath,
							mHolder.mUserPhotoIV,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);
									view.setTag(loadedImage);
								}
							});
				} else {
					headPath = YKConstance.QiNiu.HOST + headPath
							+ "-AvatarThumb";
					ImageLoader.getInstance().displayImage(headPath,
							mHolder.mUserPhotoIV,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);
									view.setTag(loadedImage);
								}
							});
				}
			}

			mHolder.mUserNameTV.setText(detailBean.user.name);

			// An empty role shows the default label on the student badge. Grade-school and
			// junior-school roles also get the student badge, the two university roles get
			// mUnivBG, roles passing isTeacherOrOragni get mTeacherBG, and any other role gets
			// mOtherBG.
			String role = detailBean.user.role;
			if (TextUtils.isEmpty(role)) {
				mHolder.mUserRoleTV.setText(R.string.default_role);
				mHolder.mUserRoleTV.setBackgroundDrawable(mStudentBG);
			} else {
				if ("高一".equals(role) || "高二".equals(role)
						|| "高三".equals(role) || "初中生".equals(role)) {
					mHolder.mUserRoleTV.setBackgroundDrawable(mStudentBG);
				} else if ("大学生".equals(role) || "研究生".equals(role)) {
					mHolder.mUserRoleTV.setBackgroundDrawable(mUnivBG);
				} else if (YKRequestCode.UserRole.isTeacherOrOragni(role)) {
					mHolder.mUserRoleTV.setBackgroundDrawable(mTeacherBG);
				} else {
					mHolder.mUserRoleTV.setBackgroundDrawable(mOtherBG);
				}
				mHolder.mUserRoleTV.setText(role);
			}

			// Uses a default address when empty, then appends a space and the studio name.
			String add = detailBean.user.address;
			if (TextUtils.isEmpty(add)) {
				add = getString(R.string.default_address);
			}
			String from = new StringBuilder().append(add).append(" ")
					.append(detailBean.user.studio).toString();
			mHolder.mUserFromTV.setText(from);
			mHolder.mTextTV.setText(detailBean.text);
			mHolder.mCommentTV.setText(detailBean.comment_count);
			mHolder.mZangTV.setText(detailBean.like_count);
			// The record time is formatted relative to the now value of the whole response, not
			// the device clock.
			long time = Long.parseLong(detailBean.time);
			long nowTime = mPhotoBean.now;
			mHolder.mTimeTV.setText(CommonUtils.StringUtil.getTimeFormatText(
					time, nowTime));
			return convertView;
		}

		/**
		 * Holds the share, download and delete fields for the record the option dialog currently
		 * targets; changeData switches it to another record.
		 */
		public class ShareOnClickListener implements OnClickListener {
			private String imagePath = "";
			private String photoId = "";
			private String uid = "";
			private String key;

			public ShareOnClickListener(Data detailBean) {
				changeData(detailBean);
			}

			public void changeData(Data detailBean) {
				// Share and download use the QiNiu host plus the picture key plus a -.jpg suffix.
				this.imagePath = YKConstance.QiNiu.HOST + detailBean.pic
						+ "-" + ".jpg";
				this.photoId = detailBean.id;
				this.key = detailBean.pic;
				this.uid = detailBean.user.id;
			}

			/**
			 * Asks whether to download an existing file again; the answer returns to
			 * onActivityResult under DOWNLOAD_CONFRIM.
			 */
			private void showConfrimDialog() {
				startActivityForResult(new Intent(getBaseContext(),
						YKDialogActivity.class).putExtra(
						"TaskCode",
						YKDialogActivity.CONFRIM_OR_CANCEL_TASK).putExtra(
						"TaskMessage", "该文件已存在, 是否重新下载?"),
						YKRequestCode.DOWNLOAD_CONFRIM);
			}

			/**
			 * Reports the photo with a fixed reason. The success toast shows only for code "0",
			 * but the option dialog closes on any successful response.
			 */
			private void reportPhoto(String id) {
				YKRequesetApi.reportPhoto(id, "其他", new RequestCallback(
						SelfHuatiPhotoActivity.this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						if ("0".equals(new Gson().fromJson(content,
								BaseBean.class).code)) {
							CommonUtils.UIHelp.showLongToast("举报成功,我们将尽快核实");
						}
						optionDialog.dismiss();
					}
				});
			}

			/**
			 * Saves to the app download path as the key plus .jpg. Code 0 starts the download and
			 * closes the dialog, -1 means the file exists and asks for confirmation, -2 and -4
			 * show error toasts, and any other code shows nothing.
			 */
			public void downloadFile(String key) {
				String fileName = key + ".jpg";
				String savePath = YKConstance.APP_DOWNLOAD_PATH + fileName;
				int resCode = YKDownloadHelper.getInstance(getBaseContext())
						.downloadImage(imagePath, fileName, savePath);
				if (resCode == 0) {
					CommonUtils.UIHelp.showShortToast("开始下载");
					optionDialog.dismiss();
				} else if (resCode == -1) {
					// the file already exists, ask before downloading again
					showConfrimDialog();
				} else if (resCode == -2) {
					CommonUtils.UIHelp.showShortToast(R.string.network_disable);
				} else if (resCode == -4) {
					CommonUtils.UIHelp
							.showShortToast(R.string.error_unopen_downloadmanager);
				}
			}

			@Override
			public void onClick(View v) {
				// Dispatches by the clicked view's id. The six share targets differ only in which
				// ShareSDK platform they pass.
				switch (v.getId()) {
				case R.id.weixin_view:
					shareToPlat(ShareSDK.getPlatform(Wechat.NAME), imagePath);
					break;
				case R.id.friend_view:
					shareToPlat(ShareSDK.getPlatform(WechatMoments.NAME),
							imagePath);
					break;
				case R.id.qq_view:
					shareToPlat(ShareSDK.getPlatform(QQ.NAME), imagePath);
					break;
				case R.id.QZone_view:
					shareToPlat(ShareSDK.getPlatform(QZone.NAME), imagePath);
					break;
				case R.id.sina_view:
					shareToPlat(ShareSDK.getPlatform(SinaWeibo.NAME), imagePath);
					break;
				case R.id.tengx_weibo_view:
					shareToPlat(ShareSDK.getPlatform(TencentWeibo.NAME),
							imagePath);
					break;
				case R.id.delete_or_report_btn:
					String userId = YKApplication.getInstance().getUserInfo().data.id;
					// The owner gets the delete flow, which stores the id for onActivityResult;
					// anyone else sends a report.
					if (uid.equals(userId)) {
						clickPhotoId = photoId;
						showDeleteDialog();
					} else {
						reportPhoto(photoId);
					}
					break;
				case R.id.download_btn:
					// A download starts only when no task exists for this image path or the
					// existing one is not running. The key is saved first so a confirmed
					// re-download can reuse it.
					DownloadTask task = YKDownloadHelper.getInstance(
							getBaseContext()).queryDownloadTask(imagePath);
					imageKey = key;
					if (task == null || !task.isDownloading) {
						downloadFile(key);
						break;
					}
					CommonUtils.UIHelp.showShortToast("该图片正在下载中");
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Asks for confirmation; a RESULT_OK under DELETE_PHOTO then triggers deletePhoto with
	 * clickPhotoId.
	 */
	private void showDeleteDialog() {
		startActivityForResult(new Intent(this, YKDialogActivity.class)
				.putExtra("TaskCode",
						YKRequestCode.DELETE_PHOTO).putExtra(
						"TaskMessage",
						getString(R.string.delete_tip)),
				YKRequestCode.DELETE_PHOTO);
	}

	/**
	 * Opens the single-image viewer with the key and a bitmap, using the custom enter and exit
	 * animations.
	 */
	private void showLagerImage(String key, Bitmap image) {
		startActivity(new Intent(getBaseContext(), LagerImageActivity.class)
				.setAction("com.elrovo.artist.LagerImageAction").putExtra(
						"ImageKey", key).putExtra(
						"DefaultImage", image));
		overridePendingTransition(R.anim.activity_on, R.anim.activity_off);
	}
	
	/**
	 * Opens the gallery at currPosition and expects the final position back under
	 * SHOW_LAGER_IMAGE_GELLRY.
	 */
	private void showLagerGellryView(ArrayList<String> imageList) {
		startActivityForResult(new Intent(this, LagerImageGellryActivity.class)
				.putExtra("ImageArray", imageList)
				.putExtra("Potision", currPosition),
				YKRequestCode.SHOW_LAGER_IMAGE_GELLRY);
		overridePendingTransition(R.anim.activity_on, R.anim.activity_off);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a confirmed re-download, removes the existing file so downloadFile no longer
		// reports it as existing, then starts the download through the adapter's share listener.
		if (requestCode == YKRequestCode.DOWNLOAD_CONFRIM && resultCode == Activity.RESULT_OK) {
			String fileName = imageKey + ".jpg";
			String tempPath = YKConstance.APP_DOWNLOAD_PATH + fileName;
			File tempFile = new File(tempPath);
			if (tempFile.exists()) {
				tempFile.delete();
			}
			adapter.getShareListener().downloadFile(imageKey);
		} else if (requestCode == YKRequestCode.SHOW_LAGER_IMAGE_GELLRY) {
			// The gallery returns its last position; only the list-mode view is scrolled to it,
			// and only when it changed.
			int pos = data.getIntExtra("Potision", 0);
			if(pos != currPosition) {
				mListView.setSelection(pos);
			}
			currPosition = pos;
		} else if (requestCode == YKRequestCode.DELETE_PHOTO
				&& resultCode == Activity.RESULT_OK) {
			// The id was stored when delete was chosen in the option dialog.
			deletePhoto(clickPhotoId);
		}
	}

	/**
	 * On success, removes the first record whose id matches and refreshes the adapter; the option
	 * dialog closes on any successful response.
	 */
	private void deletePhoto(final String id) {
		YKRequesetApi.deletePhoto(id, new RequestCallback(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				if ("0".equals(new Gson().fromJson(content, BaseBean.class).code)) {
					for (Data data : mPhotoBean.data) {
						if (data.id.equals(id)) {
							mPhotoBean.data.remove(data);
							// Leaving the loop right after the removal keeps the for-each iterator
							// from continuing over the modified list, which would throw
							// ConcurrentModificationException.
							break;
						}
					}
					adapter.notifyDataSetChanged();
					CommonUtils.UIHelp.showLongToast("删除成功");
				}
				optionDialog.dismiss();
			}
		});
	}

	/**
	 * Shares the image URL to one platform. A null platform is only logged; otherwise the share
	 * object is created on first use and a loading dialog stays up until the content callback
	 * closes it.
	 */
	private void shareToPlat(Platform platform, String shareImagePath) {
		if (platform == null) {
			LogUtil.e(TAG, "平台信息为空");
		} else {
			if (mOnekeyShare == null) {
				initOnekeyShare();
			}
			CommonUtils.UIHelp.showLoadingDialog(this, getString(R.string.shareing));
			title = "";
			mOnekeyShare.setTitle(title);
			String platName = platform.getName();
			// Share text depends on the platform: QQ and QZone share one text, the two WeChat
			// targets another, and each weibo platform has its own.
			if (QQ.NAME.equals(platName) || QZone.NAME.equals(platName)) {
				mOnekeyShare.setText(getString(R.string.share_qqzone_text));
			} else if (WechatMoments.NAME.equals(platName)
					|| Wechat.NAME.equals(platName)) {
				mOnekeyShare.setText(getString(R.string.share_weixin_text));
			} else if (SinaWeibo.NAME.equals(platName)) {
				mOnekeyShare.setText(getString(R.string.share_sina_weibo_text));
			} else if (TencentWeibo.NAME.equals(platName)) {
				mOnekeyShare
						.setText(getString(R.string.share_tenxun_weibo_text));
			}
			mOnekeyShare.setImageUrl(shareImagePath);
			mOnekeyShare.setPlatform(platform.getName());
			mOnekeyShare.show(this);
		}
	}

	/**
	 * Configures the shared OnekeyShare once with notification, title, links, site and the last
	 * known location, and makes it silent.
	 */
	private void initOnekeyShare() {
		mOnekeyShare = new OnekeyShare();
		mOnekeyShare.setNotification(R.drawable.ic_launcher,
				getString(R.string.app_name));
		mOnekeyShare.setTitle(getString(R.string.share));
		mOnekeyShare.setTitleUrl("http://share.example");
		mOnekeyShare.setUrl("http://share.example");
		mOnekeyShare.setSite(getString(R.string.app_name));
		mOnekeyShare.setSiteUrl("http://share.example");
		// 启用地理位置
		String lat = YKApplication.getInstance().getLastLocation()[0];
		String lon = YKApplication.getInstance().getLastLocation()[1];
		mOnekeyShare.setLatitude(Float.parseFloat(lat));
		mOnekeyShare.setLongitude(Float.parseFloat(lon));
		mOnekeyShare.setSilent(true);
		mOnekeyShare
				.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

					// Called when the share content is being prepared; closes the loading dialog
					// and the option dialog before the share proceeds.
					@Override
					public void onShare(Platform platform,
							ShareParams paramsToShare) {
						CommonUtils.UIHelp.closeLoadingDialog();
						optionDialog.dismiss();
					}
				});
		// Share results from ShareSDK are only logged per platform.
		mOnekeyShare.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform pat, int arg1, Throwable arg2) {
				LogUtil.e(TAG, pat.getName() + "分享失败");
			}

			@Override
			public void onComplete(Platform pat, int arg1,
					HashMap<String, Object> arg2) {
				LogUtil.i(TAG, pat.getName() + "分享成功");
			}

			@Override
			public void onCancel(Platform pat, int arg1) {
				LogUtil.i(TAG, pat.getName() + "分享取消");
			}
		});
	}
}
