/*
 * Shows a user's public-comment photos as a paged pull-to-refresh list, for the signed-in user or
 * for another user chosen by the Vuid and Is_Other extras. quseryCommentedPhoto fetches one page
 * per call, using the shared skip and loadMode fields: a pull-down or a DataChangedAction
 * broadcast resets them for a full reload, and a pull-up sets them to append. PhotoListAdapter
 * renders each photo row, handles optimistic likes, and fills a strip of liker avatars on a worker
 * thread. That strip uses a per-bind token so that work started for a recycled row is dropped.
 */
package com.elrovo.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.CommentPhotoBean;
import com.elrovo.artist.bean.PublicDetailBean;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance.QiNiu;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.utils.CommonUtils.PhoneUtil;
import com.elrovo.utils.CommonUtils.StringUtil;
import com.elrovo.utils.CommonUtils.UIHelp;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 我的大众评
 * 
 */
public class UserPublicCommentActivity extends BaseActivity {

	public static final String VUID = "Vuid";
	public static final String IS_OTHER = "Is_Other";

	/**
	 * Offset sent to the server. It is 0 for a refresh and the adapter's current row count for a
	 * load-more.
	 */
	private int skip = 0;
	/**
	 * Page size. A page that returns at least this many items is taken to mean more data may
	 * exist.
	 */
	private int LIMIT = 10;
	private static final int REFRESH = 0;
	private static final int MORE = 1;
	/**
	 * Decides whether a successful response replaces photoList (REFRESH) or is appended to it
	 * (MORE). It is set before each request is sent.
	 */
	private int loadMode = REFRESH;
	private PullToRefreshListView mRefreshView;
	private ArrayList<CommentPhotoBean.Data.List> photoList;
	private View mLoadMoreView;

	private ListView mPhotoListView;
	private View mReturnTopView;
	private PhotoListAdapter adapter;
	/**
	 * Server time from the last response, used as the reference point when formatting each item's
	 * ctime as relative text.
	 */
	private long now;
	private String vuid;
	private boolean mIsOtner;
	/**
	 * Only becomes true inside a successful response, after the adapter has been created, so
	 * onPullUpToLoad can read adapter.getCount() safely when it is true.
	 */
	private boolean hasMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_commented_layout);
		initViews();
		initData();

		// Registered here and unregistered in onDestroy, so broadcasts are only handled while the
		// activity exists.
		receiver = new DataChangedReceiver();
		registerReceiver(receiver, new IntentFilter(DataChangedAction));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	@Override
	protected void onResume() {
		title = "我的大众评";
		super.onResume();
	}

	private DataChangedReceiver receiver;
	private static final String DataChangedAction = "com.elrovo.PublicCommentDataChangedAction";
	class DataChangedReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any sender of this action makes the list reload from offset 0, with the loading
			// dialog shown.
			if(DataChangedAction.equals(intent.getAction())){
				skip = 0;
				loadMode = REFRESH;
				quseryCommentedPhoto(true);
			}
		}
		
	}
	
	
	/**
	 * Runs after initViews, so the title chosen here replaces the "已点评作品" text set there.
	 */
	private void initData() {
		if (getIntent() != null) {
			vuid = getIntent().getStringExtra(VUID);
			mIsOtner = getIntent().getBooleanExtra(IS_OTHER, false);
		}
		TextView titleTV = (TextView) findViewById(R.id.title_tv);
		if (mIsOtner) {
			titleTV.setText("TA的大众评作品");
		}else {
			titleTV.setText("我的大众评作品");
		}

		// The first page is requested with the loading dialog. Later pull gestures pass false
		// because the pull header already shows progress.
		quseryCommentedPhoto(true);
	}

	private void showLoadMoreView() {
		mLoadMoreView.setVisibility(View.VISIBLE);
		mLoadMoreView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_show_anim));
	}

	private void hideLoadMoreView() {
		mLoadMoreView.setVisibility(View.GONE);
	}

	private void showReturnTop() {
		mReturnTopView.setVisibility(View.VISIBLE);
	}

	private void hideReturnTop() {
		mReturnTopView.setVisibility(View.GONE);
	}

	/**
	 * Wires the back button, the return-to-top shortcut, the pull-to-refresh callbacks and row
	 * clicks. mPhotoListView is assigned near the end, but the listeners that use it only run
	 * after setup.
	 */
	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		((TextView) findViewById(R.id.title_tv)).setText("已点评作品");
		mReturnTopView = findViewById(R.id.return_top_tv);
		mReturnTopView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPhotoListView.setSelection(0);
			}
		});
		mLoadMoreView = findViewById(R.id.load_more_view);
		mRefreshView = (PullToRefreshListView) findViewById(R.id.photo_refresh_view);
		mRefreshView.setScrollLoadEnabled(true);
		mRefreshView.setHasMoreData(true);
		mRefreshView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				skip = 0;
				loadMode = REFRESH;
				quseryCommentedPhoto(false);

			}

			@Override
			public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView) {
				if (hasMore) {
					// Continues after the rows already shown. For example, with 20 rows loaded the
					// next request asks for skip=20, limit=10.
					skip = adapter.getCount();
					loadMode = MORE;
					showLoadMoreView();
					quseryCommentedPhoto(false);
				} else {
					UIHelp.showShortToast(R.string.no_more_data);
				}
			}
		});
		mRefreshView.setOnVisibleItemChangeListener(new PullToRefreshBase.OnVisibleItemChangedListener() {

			@Override
			public void onVisibleItemChanged(int visibleItem, int totalItem) {
				// The return-to-top button appears once more than two items are reported visible
				// and hides again at two or fewer.
				if (visibleItem > 2) {
					showReturnTop();
				} else {
					hideReturnTop();
				}

			}

		});
		mPhotoListView = mRefreshView.getRefreshableView();
		UIHelp.initListView(this, mPhotoListView, PhoneUtil.dpToPx(getResources(), 10));
		mPhotoListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the detail screen with the same relative time text the row displays, built
				// against the same now value.
				CommentPhotoBean.Data.List mData = (CommentPhotoBean.Data.List) parent.getItemAtPosition(position);
				String time = StringUtil.getTimeFormatText(mData.ctime, now);
				PublicDetailBean.PhotoData photoData = buildPhotoData(mData, time);
				showCardDetailActivtiy(photoData);
			}
		});
	}

	/**
	 * Sends one page request using the current skip, LIMIT, vuid and loadMode. Both callbacks end
	 * by hiding the load-more view, closing the loading dialog and completing the refresh, so the
	 * UI never stays in a loading state.
	 */
	private void quseryCommentedPhoto(boolean isShowload) {
		if (isShowload) {
			EventBus.getDefault().post(new ShowLoadingEvent(this, "更新数据中..."));
		}
		mRefreshView.setLastUpdatedLabel(StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		YKRequesetApi.queryUserPublicCommentPhoto(vuid, String.valueOf(skip), String.valueOf(LIMIT),
				new RequestCallback(this) {
			@Override
			public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						hideLoadMoreView();
						UIHelp.closeLoadingDialog();
						mRefreshView.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						// The response body is parsed as TeacherCommentedActivity.DataBean. A code
						// of "0" means success; any other code only shows bean.msg.
						TeacherCommentedActivity.DataBean bean = new Gson().fromJson(content, TeacherCommentedActivity.DataBean.class);
						if (bean != null) {
							if ("0".equals(bean.code)) {
								if (loadMode == REFRESH) {
									// A refresh replaces the list reference, so rows from earlier
									// pages are discarded.
									photoList = bean.data;
								} else if (loadMode == MORE) {
									for (CommentPhotoBean.Data.List d : bean.data) {
										photoList.add(d);
									}
								}
								now = bean.now;
								// The adapter is created on the first successful page. After that,
								// the existing adapter is only told that the data changed.
								if (adapter == null) {
									adapter = new PhotoListAdapter();
									mPhotoListView.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
								// For example, with LIMIT 10 a page of 10 items keeps pull-up
								// loading enabled, while a page of 7 or a null data list ends it.
								if (bean.data != null && bean.data.size() >= LIMIT) {
									hasMore = true;
								} else {
									hasMore = false;
								}
							} else {
								UIHelp.showShortToast(bean.msg);
							}
						} else {
							LogUtil.e(TAG, content);
						}
						hideLoadMoreView();
						UIHelp.closeLoadingDialog();
						mRefreshView.onRefreshComplete();
					}
				});
	}

	private static final int REQUEST_CODE = 56;
	/**
	 * Opens the detail screen for a result, passing the photo data built by buildPhotoData under
	 * the "PhotoData" extra.
	 */
	private void showCardDetailActivtiy(PublicDetailBean.PhotoData photoData) {
		startActivityForResult(
				new Intent(this, PulbicCommentDetailActivity.class)
						.putExtra("PhotoData", photoData),REQUEST_CODE);
	}
	

	/**
	 * Copies the list item's fields, including the nested user fields, into a PhotoData for the
	 * detail screen. It returns null when the item is null.
	 */
	private PublicDetailBean.PhotoData buildPhotoData(CommentPhotoBean.Data.List list, String time) {
		PublicDetailBean.PhotoData photoData = null;
		if (list == null) {

		} else {
			photoData = new PublicDetailBean.PhotoData();
			photoData.id = list.id;
			photoData.like_s = list.like_s;
			photoData.pic = list.pic;
			photoData.score = list.score;
			photoData.text = list.text;
			photoData.act = list.act;
			photoData.publishTime = time;
			photoData.fav_s = list.fav_s;
			photoData.user.address = list.user.address;
			photoData.user.avatar = list.user.avatar;
			photoData.user.id = list.user.id;
			photoData.user.name = list.user.name;
			photoData.user.role = list.user.role;
		}
		return photoData;
	}

	private void showSingleLagerImage(String key, boolean isShowHead) {
		startActivity(new Intent(this, LagerImageActivity.class)
				.putExtra("ImageKey", key)
				.putExtra("ShowHead", isShowHead)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		overridePendingTransition(-1, -1);
	}
	private void showPhotoZanList(String vuid) {
		startActivity(new Intent(this, PhotoZanListActivity.class)
				.putExtra("PhotoId", vuid)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
	/**
	 * Reads the activity's photoList and now fields directly, so notifyDataSetChanged must follow
	 * any change to them.
	 */
	class PhotoListAdapter extends BaseAdapter {
		private static final int MAX_NUM = 8;

		@Override
		public int getCount() {
			// Reports 0 rows until the first successful response sets photoList.
			return photoList == null ? 0 : photoList.size();
		}

		@Override
		public Object getItem(int position) {
			return photoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item's hashCode serves as its id, so ids are not guaranteed to be unique.
			return photoList.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CommentPhotoBean.Data.List data = photoList.get(position);
			ViewHolder holder;
			// Rows are recycled. Every view in the holder is reset below, because a recycled row
			// still carries the previous item's state.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.public_comment_item, null);
				initViewHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Clears the previous photo so a recycled row does not flash the old image while the
			// new one loads.
			holder.mPhotoIV.setBackgroundDrawable(null);
			holder.mPhotoIV.setImageDrawable(null);
			// 设置用户头像等信息
			String key = data.user.avatar;
			String headPath = QiNiu.HOST + key + "-AvatarThumb";
			// An avatar key that is already a full http URL is used as-is. Any other key is turned
			// into HOST + key + "-AvatarThumb".
			if (!TextUtils.isEmpty(key) && key.startsWith("http")) {
				headPath = key;
			}
			ImageLoader.getInstance()
			.displayImage(headPath, holder.mUserHeadOIV);
			holder.mUserHeadOIV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the avatar opens a teacher page when itr is 1 and an organisation
					// page when itr is 2. Other itr values do nothing.
					if(data.user.itr==1){//老师
						showTeacherCenter(data.user);
					}else if(data.user.itr==2){//机构
						showOrginazationCenter(data.user);
					}
				}
			});
			holder.mUserNameTV.setText(data.user.name);
			String roleStr = "(%s)";
			String role;
			if (TextUtils.isEmpty(data.user.role)) {
				role = getString(R.string.default_role);
			} else {
				role = data.user.role;
			}
			// With no role set, the row shows the default role string inside the parentheses, for
			// example "(default)".
			holder.mUserRoleTV.setText(String.format(roleStr, role));
			// The count is shown only when the text is non-empty and parses to a non-zero number.
			if (!TextUtils.isEmpty(data.ybean) && Integer.parseInt(data.ybean) != 0) {
				holder.mYidouTV.setVisibility(View.VISIBLE);
				holder.mYidouTV.setText(data.ybean);
			} else {
				holder.mYidouTV.setVisibility(View.GONE);
			}

			String time = StringUtil.getTimeFormatText(data.ctime, now);
			holder.mPublishTimeTV.setText(time);
			if (TextUtils.isEmpty(data.text)) {
				holder.mPhotoDescTV.setVisibility(View.GONE);
			} else {
				holder.mPhotoDescTV.setVisibility(View.VISIBLE);
				holder.mPhotoDescTV.setText(data.text);
			}
			if (data.invite_u!=null && !TextUtils.isEmpty(data.invite_u.name)) {
				holder.mInvterTV.setVisibility(View.VISIBLE);
				holder.mInvterTV.setText(String.format("@%s", data.invite_u.name));
				holder.mInvterTV.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showUserCenter(data.invite_u);
					}
				});
			} else {
				holder.mInvterTV.setVisibility(View.GONE);
			}
			// The photo is half the picture width minus 20dp, and a quarter of the picture height
			// tall. For example, at x=1080 and a density of 3, the width is 540 - 60 = 480px.
			int PIC_WIDTH = PhoneUtil.getPICSize(getWindowManager()).x;
			int photoHeight = PhoneUtil.getPICSize(getWindowManager()).y / 4;
			int photoWidth = PIC_WIDTH / 2 - PhoneUtil.dpToPx(getResources(), 20);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
			params.addRule(RelativeLayout.BELOW, R.id.comment_info_layout);
			params.setMargins(PhoneUtil.dpToPx(getResources(), 10), 5, 0, 0);
			holder.mPhotoIV.setLayoutParams(params);
			int[] color = data.color;
			// A missing color array, or one with fewer than three values, falls back to black as
			// the placeholder background.
			if (color == null || color.length < 3) {
				color = new int[] { 0, 0, 0 };
			}
			holder.mPhotoIV.setBackgroundColor(Color.rgb(color[0], color[1], color[2]));
			// The requested image width matches the laid-out width, so the server can send a
			// suitably sized image.
			String photoPath = QiNiu.HOST + data.pic + QiNiu.getImageUrlInWidth(photoWidth);
			ImageLoader.getInstance().displayImage(photoPath, holder.mPhotoIV, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					view.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.image_show_anim));
				}
			});
			holder.mPhotoIV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showSingleLagerImage(data.pic,false);
				}
			});
			holder.mVisitTV.setText("" + data.visit);
			holder.mCommentTV.setText(data.reply_n);

			// The comment button is only visible when the user is logged in, act is "1" and the
			// photo's author is not the logged-in user. Otherwise INVISIBLE keeps its space in the
			// layout.
			if (YKApplication.getInstance().isLogin()) {
				UserInfo userInfo = YKApplication.getInstance().getUserInfo();
				if (userInfo != null) {
					String loginId = userInfo.data.id;
					if ("1".equals(data.act) && !data.user.id.equals(loginId)) {
						holder.mDoCommentView.setVisibility(View.VISIBLE);
					}else {
						holder.mDoCommentView.setVisibility(View.INVISIBLE);
					}
				}else {
					holder.mDoCommentView.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.mDoCommentView.setVisibility(View.INVISIBLE);
			}
			holder.mZangTV.setSelected("1".equals(data.like_s));
			holder.mZangTV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfo userInfo = YKApplication.getInstance().getUserInfo();
					if (YKApplication.getInstance().isLogin()) {
						// The like is optimistic: like_s, the selected state and the avatar list
						// are updated and the list is redrawn before the server request is sent.
						if ("1".equals(data.like_s)) {
							UIHelp.showShortToast("已经赞过了");
						}else {
							// 设置被赞状态为true
							data.like_s = "1";
							v.setSelected(true);
							// 添加赞列表中....
							SimpleUser like_u = new SimpleUser();
							like_u.avatar = userInfo.data.avatar;
							like_u.id = userInfo.data.id;
							// Putting the current user's avatar at index 0 makes it appear first
							// in the liker strip when the row is redrawn.
							data.like_u.add(0, like_u);
							notifyDataSetChanged();
							toLike(data);
						}
					}else {
						showLoginDialog();
					}
				}
			});
			initLastZanView(holder.mLastZanListView, data.like_u, data.like_n, data.id);
			
			// Built once per bind so that the comment click opens the detail screen with this
			// row's data and time text.
			final PublicDetailBean.PhotoData photoData = buildPhotoData(data, time);
			
			holder.mDoCommentView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 发评论
					if(!YKApplication.getInstance().isLogin()){
						showLoginDialog();
					}else {
						showCardDetailActivtiy(photoData);
					}
				}
			});
			return convertView;
		}
		/**
		 * Sends the like for one photo. Success with a non-"0" code only shows the server message,
		 * and failures are only logged.
		 */
		private void toLike(final CommentPhotoBean.Data.List data) {
			YKRequesetApi.likeCommentPhoto(data.id, new RequestCallback(UserPublicCommentActivity.this) {
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					LogUtil.e(TAG, content);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					super.onSuccess(statusCode, headers, content);
					LogUtil.i(TAG, content);
					// The body is parsed only when the response headers mark it as JSON. Any other
					// body is logged as an error.
					if (YKRequesetApi.isJsonResult(headers)) {
						BaseBean bean = new Gson().fromJson(content, BaseBean.class);
						if (!"0".equals(bean.code)) {
							UIHelp.showShortToast(bean.msg);
						}
					} else {
						LogUtil.e(TAG, content);
					}
				}
			});
		}

		class ViewHolder {
			public ImageView mPhotoIV;
			public TextView mPublishTimeTV;
			public TextView mUserNameTV;
			public OvalImageView mUserHeadOIV;
			public TextView mPhotoDescTV;
			public LinearLayout mLastZanListView;
			public TextView mUserRoleTV;
			public TextView mYidouTV;
			public TextView mCommentTV;
			public TextView mVisitTV;
			public TextView mZangTV;
			public TextView mInvterTV;
			public View mDoCommentView;
		}

		/**
		 * Looks up every row view once per inflated layout, so recycled rows skip findViewById.
		 */
		private void initViewHolder(ViewHolder holder, View convertView) {
			holder.mLastZanListView = (LinearLayout) convertView.findViewById(R.id.last_zan_user_list);
			// Returning true consumes touches that reach the strip itself, so those touches do not
			// fall through to the row.
			holder.mLastZanListView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			holder.mDoCommentView = convertView.findViewById(R.id.comment_now_tv);
			holder.mUserHeadOIV = (OvalImageView) convertView.findViewById(R.id.user_head_oiv);
			holder.mUserNameTV = (TextView) convertView.findViewById(R.id.user_name_tv);
			holder.mUserRoleTV = (TextView) convertView.findViewById(R.id.user_role_tv);
			holder.mYidouTV = (TextView) convertView.findViewById(R.id.yidou_numb_tv);
			holder.mPublishTimeTV = (TextView) convertView.findViewById(R.id.publish_time_tv);
			holder.mPhotoDescTV = (TextView) convertView.findViewById(R.id.photo_desc_tv);
			holder.mPhotoIV = (ImageView) convertView.findViewById(R.id.photo_iv);
			holder.mZangTV = (TextView) convertView.findViewById(R.id.zang_tv);
			holder.mVisitTV = (TextView) convertView.findViewById(R.id.visit_tv);
			holder.mCommentTV = (TextView) convertView.findViewById(R.id.comment_tv);
			holder.mInvterTV = (TextView) convertView.findViewById(R.id.photo_invite_tv);
		}

		/**
		 * 添加最多8个头像到赞列表中，<br>
		 * <font color = "red">斟酌处理，以免卡顿</font>
		 *
		 * @param zanListView
		 *            视图入口
		 * @param listUsers
		 *            赞的人列表
		 */
		private void initLastZanView(final LinearLayout zanListView, final ArrayList<SimpleUser> listUsers, final String like_n, final String photoId) {
			// 避免重复加载头像出现卡顿
			if (zanListView.getChildCount() > 0) {
				// A strip that already holds avatars is made INVISIBLE to keep its height while it
				// reloads. An empty one is set to GONE.
				zanListView.setVisibility(View.INVISIBLE);
			} else {
				zanListView.setVisibility(View.GONE);
			}
			// A fresh token marks this bind. If the row is recycled before the worker's posts run,
			// the tag changes and those posts return without touching the strip.
			final Object token = new Object();
			zanListView.setTag(token);
			zanListView.removeAllViews();
			// With no likers, the strip stays hidden and no thread is started.
			if (listUsers == null || listUsers.size() == 0) {
				return;
			}
			new Thread() {
				@Override
				public void run() {
					super.run();
					int PIC_WIDTH = PhoneUtil.getPICSize(getWindowManager()).x;
					int margin = PhoneUtil.dpToPx(getResources(), 88);
					int headMargin = PhoneUtil.dpToPx(getResources(), 2);
					// Each avatar is a square a tenth of the picture width after an 88dp margin.
					// For example, 1080 - 264 = 816 at a density of 3 gives 81px.
					int width = (PIC_WIDTH - margin) / 10;
					final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
					params.setMargins(headMargin, 0, headMargin, 0);
					// At most MAX_NUM (8) avatars are added. Only when there are more than 8
					// likers does a ninth circle show like_n and open the full liker list.
					boolean isShowMore = listUsers.size() > MAX_NUM;
					int count = isShowMore ? MAX_NUM : listUsers.size();
					for (int i = 0; i < count; ++i) {
						final SimpleUser u = listUsers.get(i);
						String headKey = u.avatar;
						String headPath = QiNiu.HOST + headKey + "-AvatarThumb";
						if (!TextUtils.isEmpty(headKey) && headKey.startsWith("http")) {
							headPath = headKey;
						}
						final String path = headPath;
						final ImageView oiv = new ImageView(getBaseContext());
						oiv.setLayoutParams(params);
						oiv.setImageResource(R.drawable.default_head);
						oiv.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Tapping a liker opens the teacher page for itr 1, the
								// organisation page for itr 2, and the user page for anything
								// else.
								if(u.itr==1){
									showTeacherCenter(u);
								}else if(u.itr==2){
									showOrginazationCenter(u);
								}else{
									showUserCenter(u);
								}
							}
						});
						// Adding to the strip goes through mHandler, and each post checks the
						// token before acting.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (zanListView.getTag() != token) {
									return;
								}
								ImageLoader.getInstance().displayImage(path, oiv);
								zanListView.addView(oiv);
							}
						});
					}
					if (isShowMore) {
						final TextView moreUserBtn = new TextView(getBaseContext());
						moreUserBtn.setLayoutParams(params);
						moreUserBtn.setTextColor(getResources().getColor(R.color.gray_text_color2));
						moreUserBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						moreUserBtn.setMaxEms(4);
						moreUserBtn.setEllipsize(TextUtils.TruncateAt.END);
						moreUserBtn.setText(like_n);
						moreUserBtn.setGravity(Gravity.CENTER);
						moreUserBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_oval_bg));
						moreUserBtn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								showPhotoZanList(photoId);
							}
						});
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (zanListView.getTag() != token) {
									return;
								}
								zanListView.addView(moreUserBtn);
							}
						});
					}
					// Posted last, so the handler's in-order queue runs it after every avatar and
					// the "more" circle have been added. It then reveals the filled strip with an
					// animation.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// 显示头像队列
							if (zanListView.getTag() != token) {
								return;
							}
							try {
								zanListView.setVisibility(View.VISIBLE);
								zanListView.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.image_show_anim));
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}.start();
		}

	}
}
