/*
 * Shows a paginated list of art photos that belong to a teacher or a studio, fetched from the
 * server in pages of ten and drawn by an inner adapter that reads the shared mPhotoList. onCreate
 * binds the views first, then initData reads the intent, decides whether publishing is allowed and
 * starts the first query. A pull-down resets skip and loadMode so the result replaces the list; a
 * pull-up sets skip to the current size so the result is appended. Rows offer like, follow, share
 * and long-press report, and like and follow update local state without waiting for the server.
 * Publishing runs as a chain of activity results: source choice, camera or album, editor, upload
 * screen, then a delayed refresh.
 */
package com.elrovo.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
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
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.PhotoBean;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.dialog.YKDialogActivity;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 老师作品展
 */
public class TeacherPhotoActivity extends BaseActivity {
	
	/**
	 * 老师id
	 */
	public static final String TEACHER_ID = "TeacherId";
	
	/**
	 * 老师作品所有人 1:老师;2:画室
	 */
	public static final String PHOTO_OWER = "PhotoOwer";
	
	/**
	 * 是否需要更新数据
	 */
	public static final String NEED_UPDATE = "NeedUpdate";

	/**
	 * 跳过条数
	 */
	private int skip = 0;
	
	/**
	 * 每页条数
	 */
	private int LIMIT = 10;
	
	/**
	 * 是否有更多数据
	 */
	private boolean hasMore;
	
	/**
	 * 刷新
	 */
	private static final int REFRESH = 0;
	
	/**
	 * 加载更多
	 */
	private static final int MORE = 1;
	
	/**
	 * 数据加载方式
	 */
	private int loadMode = REFRESH;
	
	/**
	 * 老师id
	 */
	private String teacherId = "";
	
	/**
	 * 老师作品列表
	 */
	private PhotoBean mPhotoList;
	
	/**
	 * 作品展列表适配器
	 */
	private PhotoListAdapter adapter;
	
	/**
	 * 是否有权限添加/修改/删除
	 */
	private boolean isCanPublish = false;
	
	/**
	 * 标识数据已经变化
	 */
	private boolean dataChangeed = false;
	
	/**
	 * 加载更多布局
	 */
	private View mLoadMoreView;
	
	/**
	 * 作品展列表
	 */
	private ListView mPhotoListView;
	
	/**
	 * 异常布局
	 */
	private ExceptionView mExceptionView;
	
	/**
	 * 刷新
	 */
	private PullToRefreshListView refreshView;
	
	/**
	 * 发布按钮
	 */
	private View mAddPhotoView;
	
	
	/***** 拍照发布 **********/
	private File tempFile = null;
	/**
	 * Path the camera writes the captured photo to. It is filled lazily with a fixed file name in
	 * the app cache path, so each capture overwrites the same file.
	 */
	private String temp;
	/**
	 * 返回顶部
	 */
	private View mReturnTopView;
	
	/**
	 * 作品所有人 1:老师;2:画室
	 */
	private int photoOwer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before initData, because initData touches mAddPhotoView, the title
		// and the list view that initViews looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_photo_layout);
		initViews();
		initData();
	}
	private void initData() {
		// The teacher id, an optional preloaded PhotoBean (the extra keyed by TAG) and the owner
		// type come from the launching intent; the owner defaults to 1 (teacher) when absent.
		if (getIntent() != null) {
			teacherId = getIntent().getStringExtra(TEACHER_ID);
			mPhotoList = (PhotoBean) getIntent().getSerializableExtra(TAG);
			photoOwer = getIntent().getIntExtra(PHOTO_OWER, 1);
		}
		if (TextUtils.isEmpty(teacherId)) {
			((TextView)findViewById(R.id.title_tv)).setText("老师作品展");
		}
		// This check runs after the empty-id one, so an owner of 2 always ends with the studio
		// title.
		if (photoOwer == 2) {
			((TextView)findViewById(R.id.title_tv)).setText("画室作品展");
		}
		UserInfo loginUser =   YKApplication.getInstance().getUserInfo();
		// Publishing is allowed only when the user is logged in, the user's itr is nonzero and itr
		// equals the owner type: itr 2 with photoOwer 2 shows the button, itr 1 with photoOwer 2
		// hides it. isLogin is checked first, so loginUser.data is read only for a logged-in user.
		isCanPublish = YKApplication.getInstance().isLogin()
				&& loginUser.data.itr != 0
				&& photoOwer == loginUser.data.itr;
		if (isCanPublish) {
			mAddPhotoView.setVisibility(View.VISIBLE);
			mAddPhotoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showImageSelectType();
				}
			});
		}else{
			mAddPhotoView.setVisibility(View.GONE);
		}
		// updateData runs before the query so preloaded intent data shows at once; with no data it
		// shows the empty view, which queryPhotoList then replaces with the loading view.
		updateData();
		queryPhotoList();
	}
	private void updateData() {
		// Shows the empty view when there is nothing to list but never hides it; callers hide the
		// exception view themselves before fresh data arrives here.
		if (mPhotoList == null || mPhotoList.data.size() == 0) {
			showEmptyContntView();
		}
		// The adapter is created on the first call and bound to the list. Later calls only need
		// notifyDataSetChanged, because the adapter reads mPhotoList directly, so even a replaced
		// list object is picked up.
		if (adapter == null) {
			adapter = new PhotoListAdapter();
			mPhotoListView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	private void queryPhotoList() {
		// The full-screen loading view appears only while the list is empty, so refreshes and page
		// loads over existing data keep the rows visible.
		if (mPhotoList == null || mPhotoList.data.size() == 0) {
			showLoading();
		}
		refreshView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		// Sends skip and LIMIT as the page window: skip 20 with LIMIT 10 asks for items 20 to 29.
		// Callers must set skip and loadMode before calling.
		YKRequesetApi.queryTeacherPhoto(teacherId, String.valueOf(photoOwer), String.valueOf(skip),
				String.valueOf(LIMIT),new RequestCallback(this) {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						// Both callbacks clear the load-more tip, the exception view and the
						// pull-to-refresh state so the list is not left in a loading state; on
						// failure the list keeps its previous content.
						hideLoadMoreView();
						hideExceptionView();
						refreshView.onRefreshComplete();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						hideLoadMoreView();
						hideExceptionView();
						refreshView.onRefreshComplete();
						if (YKRequesetApi.isJsonResult(headers)) {
							// The body is parsed only when the headers mark it as JSON; otherwise
							// it is ignored after the loading states have been cleared.
							PhotoBean bean = new Gson().fromJson(content, PhotoBean.class);
							if (bean != null) {
								// Only a code of "0" counts as success; any other code shows the
								// server message and leaves the list as it was.
								if ("0".equals(bean.code)) {
									// REFRESH replaces the whole list with the returned page; MORE
									// appends the page, which relies on mPhotoList already holding
									// the earlier pages.
									if (loadMode == REFRESH) {
										mPhotoList = bean;
									}else if (loadMode == MORE) {
										for (PhotoBean.Data data : bean.data) {
											mPhotoList.data.add(data);
										}
									}
									// A full page means more may follow: with LIMIT 10, a page of
									// 10 sets hasMore to true and a page of 7 sets it to false, so
									// the next pull-up only shows the no-more toast.
									hasMore = bean.data != null
											&& bean.data.size() == LIMIT;
									// Runs after hideExceptionView above, so an empty result ends
									// with the empty view shown rather than the loading view.
									updateData();
								}else{
									CommonUtils.UIHelp.showShortToast(bean.msg);
								}
							}
						}
					}
				});
	}
	
	/**
	 * 举报老师作品
	 * @param photoId
	 */
	private void reportTeacherPhoto(String photoId,String reason){
		// Sends the photo id and the chosen reason text. On success it closes reportDialog, which
		// holds the dialog most recently built by showReportDialog.
		YKRequesetApi.reportTeacherProduction(photoId,reason,new RequestCallback(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				reportDialog.dismiss();
				if (YKRequesetApi.isJsonResult(headers)) {
					BaseBean bean = new Gson().fromJson(content, BaseBean.class);
					// Code "0" shows the confirmation toast; any other code shows the server
					// message.
					if ("0".equals(bean.code)) {
						CommonUtils.UIHelp.showShortToast("举报成功,我们会尽快核实");
					}else{
						CommonUtils.UIHelp.showShortToast(bean.msg);
					}
				}
			}
		});
	}
	
	/**
	 * 显示加载更多
	 */
	private void showLoadMoreView() {
		mLoadMoreView.setVisibility(View.VISIBLE);
		// The tip is made visible before the animation starts so the show animation is seen.
		mLoadMoreView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_show_anim));
	}
	
	/**
	 * 隐藏加载更多
	 */
	private void hideLoadMoreView() {
		mLoadMoreView.setVisibility(View.GONE);
	}
	
	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returning RESULT_OK with NEED_UPDATE tells the caller whether any follow state
				// changed on this screen, taken from dataChangeed.
				_DestorySelf(RESULT_OK,new Intent().putExtra(NEED_UPDATE, dataChangeed));
			}
		});
		((TextView)findViewById(R.id.title_tv)).setText("老师作品集");
		// The confirm view in the title bar serves as the publish button; initData decides its
		// visibility and click handler.
		mAddPhotoView = findViewById(R.id.confrim_tv);
		mReturnTopView = findViewById(R.id.return_top_tv);
		mReturnTopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPhotoListView.setSelection(0);
			}
		});
		mExceptionView = (ExceptionView) findViewById(R.id.exception_view);
		mLoadMoreView = findViewById(R.id.load_more_tip_layout);
		refreshView = (PullToRefreshListView) findViewById(R.id.photo_refresh_view);
		refreshView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		// At the view level, scroll loading is on and more data is always reported. The activity's
		// own hasMore flag decides in onPullUpToLoad whether a request is actually sent.
		refreshView.setScrollLoadEnabled(true);
		refreshView.setHasMoreData(true);
		refreshView.setOnVisibleItemChangeListener(new PullToRefreshBase.OnVisibleItemChangedListener() {
			@Override
			public void onVisibleItemChanged(int visibleItem, int totalItem) {
				// The return-to-top button shows once the visible item index passes 2 and hides
				// again near the top.
				mReturnTopView.setVisibility(visibleItem > 2 ? View.VISIBLE : View.GONE);
			}
		});
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down restarts from the first page and switches to REFRESH so the result
				// replaces the list. It also broadcasts the change action so screens that listen
				// for it can reload.
				skip = 0;
				loadMode = REFRESH;
				queryPhotoList();
				//向改变关注情况的教师作品集界面发送Action
				Intent intent = new Intent("com.elrovo.artist.TeacherPhotoChengedAction");
				sendBroadcast(intent);
			}
			@Override
			public void onPullUpToLoad(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-up uses the size of the loaded list as the next skip, so 20 loaded items
				// give skip 20. It switches to MORE so the result is appended.
				if (hasMore) {
					showLoadMoreView();
					skip = mPhotoList.data.size();
					loadMode = MORE;
					queryPhotoList();
				}else{
					CommonUtils.UIHelp.showShortToast(R.string.no_more_data);
				}
			}
		});
		mPhotoListView = refreshView.getRefreshableView();
		CommonUtils.UIHelp.initListView(this, mPhotoListView, 0);
		// This instance is not kept in adapter, so the first updateData call binds a new adapter,
		// and later refreshes go through that one.
		mPhotoListView.setAdapter(new PhotoListAdapter());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the same result as the back icon before the default key handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			_DestorySelf(RESULT_OK,new Intent().putExtra(NEED_UPDATE, dataChangeed));
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Adapter over mPhotoList.data. It holds no list of its own, so any change to mPhotoList or
	 * its items shows after notifyDataSetChanged.
	 */
	class PhotoListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Counts zero while no list has loaded, so the adapter can be bound before the first
			// response.
			return mPhotoList != null && mPhotoList.data != null ? mPhotoList.data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mPhotoList.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mPhotoList.data.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final PhotoBean.Data data = mPhotoList.data.get(position);
			// The photo width is the screen picture width minus 30 dp, and the height keeps a 3:4
			// width-to-height ratio. For a width of 1080 px where 30 dp is 90 px, this gives 990
			// by 1320 px.
			int margin30 = CommonUtils.PhoneUtil.dpToPx(getResources(), 30);
			int PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x;
			int imageWidth = PIC_WIDTH - margin30;
			int height = imageWidth * 4 / 3;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth,height);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			// Layout params are applied only when a row is inflated; recycled rows keep the size
			// set when they were created.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.teacher_photo_item, null);
				holder = initHolder(convertView);
				holder.mPhotoIV.setLayoutParams(params);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Clears the previous bitmap and sets a plain background so a recycled row does not
			// show the last photo while the new one loads.
			holder.mPhotoIV.setImageBitmap(null);
			holder.mPhotoIV.setBackgroundColor(getResColor(R.color.common_bg_color));
			// An avatar key that starts with "http" is a full URL and is used as is; other keys
			// are joined to the storage host with the thumbnail suffix.
			String key = data.user.avatar;
			String headPath = YKConstance.QiNiu.HOST + key + "-AvatarThumb";
			if (!TextUtils.isEmpty(key) && key.startsWith("http")) {
				headPath = key;
			}
			ImageLoader.getInstance().displayImage(headPath, holder.mHeadOIV);
			holder.mHeadOIV.setOnClickListener(new ShowUserCenterListener(data.user));
			holder.mNameTV.setText(data.user.name);
			String role = data.user.role;
			holder.mRoleTV.setText(String.format("(%s)", role));
			holder.mAddressTV.setText(CommonUtils.StringUtil.isEmpty(data.user.address) ? getString(R.string.default_address)
					: data.user.address.trim());
			// A studio teacher shows the studio name, or the school when the studio is empty;
			// other roles show the school.
			if ("画室老师".equals(role)) {
				holder.mStudioTV.setText(CommonUtils.StringUtil.isEmpty(data.user.studio) ? data.user.school : data.user.studio.trim());
			}else{
				holder.mStudioTV.setText(data.user.school);
			}
			// The VIP badge shows only when vip equals 1.
			holder.mVipIV.setVisibility(data.user.vip == 1 ? View.VISIBLE : View.GONE);
			int[] color = data.color;
			// The item's color needs at least three components for red, green and blue; a missing
			// or shorter array falls back to black. This color fills the photo area until the
			// image loads.
			if (color == null || color.length < 3) {
				color = new int[]{0,0,0};
			}
			holder.mPhotoIV.setBackgroundColor(Color.rgb(color[0], color[1], color[2]));
			// The photo URL joins the storage host, the picture key and a size suffix chosen from
			// the picture width. The same path is later used as the share image.
			final String photoPath = YKConstance.QiNiu.HOST + data.pic + YKConstance.QiNiu.getUrlByPicWidth(PIC_WIDTH);
			ImageLoader.getInstance().displayImage(photoPath, holder.mPhotoIV,new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
				}
			});
			holder.mPhotoIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtils.UIHelp.showLagerImageActivity(TeacherPhotoActivity.this, data.pic,false);
				}
			});
			
			
			/**************** 赞 *********************/
			holder.mZangTV.setSelected(data.like_s == 1);
			holder.mZangTV.setText(data.like_n + "");
			holder.mZangTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (YKApplication.getInstance().isLogin()) {
						// A like already given only shows a toast, so a like is never sent twice
						// from this row.
						if (data.like_s == 1) {
							CommonUtils.UIHelp.showShortToast("已经赞过了");
						}else{
							// The like is sent and the count is raised locally without waiting for
							// the response, so a count of 5 shows 6 at once. Setting like_s to 1
							// sends later taps to the toast branch.
							toLike(data.id);
							int count = data.like_n + 1;
							mPhotoList.data.get(position).like_n = count;
							mPhotoList.data.get(position).like_s = 1;
							v.setSelected(true);
							((TextView)v).setText(count + "");
							// Redraws the list from the updated item so the row matches what was
							// just set on the view.
							PhotoListAdapter.this.notifyDataSetChanged();
						}
					}else{
						showLoginDialog();
					}
				}
			});
			
			/**************** 关注 *********************/
			boolean isFollowed = "1".equals(data.user.follow_s);
			holder.mFollowTV.setText(isFollowed ? R.string.cancel_follow : R.string.follow);
			holder.mFollowTV.setSelected(isFollowed);
			holder.mFollowTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (YKApplication.getInstance().isLogin()) {
						// The button flips its own selected state first, and the new state decides
						// both the label and the act sent: selected sends "1", unselected sends
						// "0".
						v.setSelected(!v.isSelected());
						((TextView)v).setText(v.isSelected() ? R.string.cancel_follow : R.string.follow);
						String s = v.isSelected() ? "1" : "0";
						toFollowTeacher(data.user.id,s);
						// Follow state belongs to the user, so every row posted by the same user
						// is updated, not only this one.
						updateFollowStatu(data.user.id, s);
					}else{
						showLoginDialog();
					}
				}
			});
			
			holder.mVisitTV.setText(data.visit + "");
			// The time text is formatted relative to the list's now value rather than the device
			// clock.
			holder.mTimeTV.setText(CommonUtils.StringUtil.getTimeFormatText(data.time,mPhotoList.now));
			if (CommonUtils.StringUtil.isEmpty(data.text)) {
				holder.mDescriptTV.setVisibility(View.GONE);
			}else{
				holder.mDescriptTV.setVisibility(View.VISIBLE);
				holder.mDescriptTV.setText(data.text);
			}
			// Rows posted by the logged-in user hide the follow button, so users cannot follow
			// themselves.
			if (YKApplication.getInstance().isLogin() && YKApplication.getInstance().getUserInfo().data.id.equals(data.user.id)) {
				holder.mFollowTV.setVisibility(View.GONE);
			}else{
				holder.mFollowTV.setVisibility(View.VISIBLE);
			}
			holder.mShareIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (YKApplication.getInstance().isLogin()) {
						// The row's photo path is stored in currPhotoPath because the single
						// shared share dialog belongs to no row; shareToPlat reads it as the image
						// URL.
						currPhotoPath = photoPath;
						showShareLayout();
					}else{
						showLoginDialog();
					}
				}
			});
			
			holder.mPhotoIV.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// A long press opens the report dialog for this photo id. Returning true marks
					// the long press as handled.
					showReportDialog(data.id);
					return true;
				}
			});
			
			return convertView;
		}
		
		/**
		 * Writes the new follow state into each item whose user id matches uid, then redraws the
		 * list so all rows by that user agree.
		 */
		private void updateFollowStatu(String uid, String statu) {
			for (PhotoBean.Data d : mPhotoList.data) {
				if (d.user.id.equals(uid)) {
					d.user.follow_s = statu;
				}
			}
			notifyDataSetChanged();
		}
		/**
		 * Holds a row's child views so findViewById runs only once per inflated row.
		 */
		class ViewHolder{
			public OvalImageView mHeadOIV;
			public ImageView mVipIV;
			public ImageView mPhotoIV;
			public TextView mNameTV;
			public TextView mRoleTV;
			public TextView mAddressTV;
			public TextView mStudioTV;
			public TextView mZangTV;
			public TextView mVisitTV;
			public TextView mTimeTV;
			public TextView mFollowTV;
			public TextView mDescriptTV;
			public TextView mShareIV;
		}

		private ViewHolder initHolder(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.mHeadOIV = (OvalImageView) convertView.findViewById(R.id.head_oiv);
			holder.mVipIV = (ImageView) convertView.findViewById(R.id.vip_iv);
			holder.mPhotoIV = (ImageView) convertView.findViewById(R.id.photo_iv);
			holder.mNameTV = (TextView) convertView.findViewById(R.id.teacher_name_tv);
			holder.mRoleTV = (TextView) convertView.findViewById(R.id.teacher_role_tv);
			holder.mAddressTV = (TextView) convertView.findViewById(R.id.address_tv);
			holder.mStudioTV = (TextView) convertView.findViewById(R.id.studio_tv);
			holder.mZangTV = (TextView) convertView.findViewById(R.id.zang_tv);
			holder.mVisitTV = (TextView) convertView.findViewById(R.id.visit_tv);
			holder.mTimeTV = (TextView) convertView.findViewById(R.id.time_tv);
			holder.mFollowTV = (TextView) convertView.findViewById(R.id.follow_tv);
			holder.mDescriptTV = (TextView) convertView.findViewById(R.id.photo_descript_tv);
			holder.mShareIV = (TextView) convertView.findViewById(R.id.share_tv);
			return holder;
		}
		
	}
	
	/**
	 * 显示加载中
	 */
	private void showLoading(){
		// The loading and empty states share the exception view, so showing one replaces the
		// other.
		mExceptionView.setVisibility(View.VISIBLE);
		mExceptionView.showLoadingView();
	}

	/**
	 * 显示空内容视图
	 */
	private void showEmptyContntView() {
		mExceptionView.setVisibility(View.VISIBLE);
		mExceptionView.showErrorImage(R.drawable.empty_photos);
	}
	
	/**
	 * 隐藏异常视图
	 */
	private void hideExceptionView(){
		mExceptionView.setVisibility(View.GONE);
	}
	

	/**
	 * 图片选择
	 */
	private void showImageSelectType() {
		String[] text = { "相册", "拍照" };
		// A single-choice list with nothing preselected: choice 0 opens the album, 1 the camera,
		// and the dialog closes after either.
		new AlertDialog.Builder(this).setTitle(R.string.choice_image_resource).setSingleChoiceItems(text, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					showLagerImageByAlbum();
				}else if(which ==1 ){
					showLagerImageByCapture();
				}
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	
	/****** 照片编辑****/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 35 is the request code used by showLoginDialog; an OK from that confirm dialog opens the
		// login screen.
		if (requestCode == 35 && resultCode == RESULT_OK) {//登录
			showLoginActivity();
		}else if(requestCode == YKRequestCode.REQUEST_CAPTURE){//拍照结果
			// temp may be empty here if the field was not kept. It is rebuilt to the same path the
			// camera wrote to. Editing opens only for a RESULT_OK return with an existing file.
			if (TextUtils.isEmpty(temp)) {
				temp = YKConstance.APP_CACHE_PATH + "CapturePhoto.jpg";
			}
			File tempFile = new File(temp);
			if (resultCode == RESULT_OK && tempFile != null && tempFile.exists()) {
				showImageEdit(temp);
			}else{
				LogUtil.e(TAG, "拍照返回图片为空");
			}
		}else if(requestCode == YKRequestCode.REQUEST_ALBUM){//图库结果
			// The album result must carry a URI that resolves to an existing local file path. Each
			// failing step logs or shows a toast and stops before the editor opens.
			if (data != null) {
				Uri uri = data.getData();
				if (uri == null) {
					LogUtil.e(TAG, "图库返回图片为空");
				}else{
					String picturePath = CommonUtils.FileUtil.getImagePathFromAlbum(this, uri);
					if (TextUtils.isEmpty(picturePath)) {
						CommonUtils.UIHelp.showShortToast("图片获取失败");
					}else{
						LogUtil.i(TAG, "本地图路径="+picturePath);
						File tempFile = new File(picturePath);
						if (tempFile != null && tempFile.exists()) {
							showImageEdit(picturePath);
						}else{
							CommonUtils.UIHelp.showShortToast("本地图片不存在");
						}
					}
				}
			}else{
				LogUtil.e(TAG, "图库返回图片为空");
			}
		}else if(requestCode == YKRequestCode.EDIT_IMAGE && resultCode == RESULT_OK){//图片编辑返回结果
			// The editor returns the edited file path in ImagePath, and that path is handed to the
			// upload screen.
			String path = data.getStringExtra("ImagePath");
			showImageUpdataActivity(path);
		}else if(requestCode == YKRequestCode.UPDATE_TEACHER_PHOTO && resultCode == RESULT_OK){//发布结果
			// A successful upload with NEED_UPDATE set reloads from the first page after 500 ms,
			// resetting skip and loadMode so the result replaces the list.
			boolean needUpdate = data.getBooleanExtra(NEED_UPDATE, false);
			if (needUpdate) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						skip = 0;
						loadMode = REFRESH;
						queryPhotoList();
					}
				}, 500);
			}
		}
	}
	
	/**
	 *  图片更新
	 * @param path
	 */
	private void showImageUpdataActivity(String path) {
		// The upload screen receives the edited image path, and its result comes back under
		// UPDATE_TEACHER_PHOTO.
		startActivityForResult(new Intent(this, UpdateTeacherPhotoActivity.class).putExtra("ImagePath", path).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), YKRequestCode.UPDATE_TEACHER_PHOTO);
	}

	/**
	 * 打开相机
	 */
	private void showLagerImageByCapture() {
		// When the storage check fails, the camera is not opened and no message is shown.
		if(CommonUtils.PhoneUtil.isSDCardEnable()){
			LogUtil.i(TAG, "打开相机");
			if (TextUtils.isEmpty(temp)) {
				temp  = YKConstance.APP_CACHE_PATH + "CapturePhoto.jpg";
			}
			Intent intent  = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			tempFile = new File(temp);
			// EXTRA_OUTPUT tells the camera to write the full image to tempFile, which
			// onActivityResult then checks for existence.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile));
			// 设置竖拍
			intent.putExtra("orientation", 0);
			// 采用ForResult打开
			startActivityForResult(intent, YKRequestCode.REQUEST_CAPTURE);
		}
	}

	/**
	 * 打开图库
	 */
	private void showLagerImageByAlbum() {
		LogUtil.i(TAG, "打开图库");
		// Asks a content picker for any openable image; the result comes back under REQUEST_ALBUM.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, YKRequestCode.REQUEST_ALBUM);
	}
	private static final String SHARE_WEB_SITE = "http://artapp.example/share/review?id=%s";
	/**
	 * Image URL of the row whose share button was tapped last.
	 */
	private String currPhotoPath;
	/**
	 * 赞
	 * @param id
	 */
	private void toLike(String id) {
		// The response is only logged, because the row was already updated locally in the click
		// handler.
		YKRequesetApi.likeTeacherPhoto(id, new RequestCallback(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
			}
		});
	}
	private void showImageEdit(String imagePath) {
		LogUtil.i(TAG, "打开图片编辑");
		startActivityForResult(new Intent(this,ImageEditActivity.class).putExtra("ImagePath",imagePath), YKRequestCode.EDIT_IMAGE);
	}
	
	/**
	 * 关注老师
	 * @param id
	 * @param act
	 */
	private void toFollowTeacher(String id,String act) {
		// The change is marked before the request finishes, so leaving the screen reports
		// NEED_UPDATE as true even if the request then fails.
		dataChangeed = true;
		YKRequesetApi.doFollowUser(id,act,new RequestCallback(this) {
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
				//向改变关注情况的教师作品集界面发送Action
				Intent intent = new Intent("com.elrovo.artist.TeacherPhotoChengedAction");
				// Only a successful follow request broadcasts the change action.
				sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * shareDialog is built once and reused; reportDialog is rebuilt on each long press so it
	 * carries that photo's id.
	 */
	private Dialog shareDialog,reportDialog;
	/**
	 * 打开分享菜单
	 */
	private void showShareLayout() {
		if (shareDialog == null) {
			shareDialog = createShareDialog();
		}
		shareDialog.show();
	}
	
	private Dialog createShareDialog(){
		Dialog dialog = new Dialog(this);
		// Android requires the no-title feature to be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View contentView = dialog.getLayoutInflater().inflate(R.layout.share_option_layout, null);
		dialog.setContentView(contentView);
		ShareOnClickListener listener = new ShareOnClickListener();
		contentView.findViewById(R.id.weixin_view).setOnClickListener(listener);
		contentView.findViewById(R.id.friend_view).setOnClickListener(listener);
		contentView.findViewById(R.id.qq_view).setOnClickListener(listener);
		contentView.findViewById(R.id.QZone_view).setOnClickListener(listener);
		contentView.findViewById(R.id.sina_view).setOnClickListener(listener);
		contentView.findViewById(R.id.tengx_weibo_view).setOnClickListener(listener);
		contentView.findViewById(R.id.bottom_view).setVisibility(View.GONE);
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Full-width window anchored at the bottom with a slide animation style. The layout's
		// bottom view is hidden.
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialog_in_out_animation);
		return dialog;
	};
	
	
	/**
	 * 分享监听器
	 */
	public class ShareOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Each option posts a share to mHandler with the platform looked up by name and a
			// fixed caption; the two microblog options append an account mention.
			switch (v.getId()) {
				case R.id.weixin_view:
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							shareToPlat(ShareSDK.getPlatform(Wechat.NAME), "「谁是最牛的美术老师，到艺考帮老师作品展里找答案」");
						}
					});
					break;
				case R.id.friend_view:
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							shareToPlat(ShareSDK.getPlatform(WechatMoments.NAME), "「谁是最牛的美术老师，到艺考帮老师作品展里找答案」");
						}
					});
					break;
				case R.id.qq_view:
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							shareToPlat(ShareSDK.getPlatform(QQ.NAME), "「谁是最牛的美术老师，到艺考帮老师作品展里找答案」");
						}
					});
					break;
				case R.id.QZone_view:
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							shareToPlat(ShareSDK.getPlatform(QZone.NAME), "「谁是最牛的美术老师，到艺考帮老师作品展里找答案」");
						}
					});
					break;
				case R.id.sina_view:
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							shareToPlat(ShareSDK.getPlatform(SinaWeibo.NAME), "「谁是最牛的美术老师，到艺考帮老师作品展里找答案」@artapp_weibo");
						}
					});
					break;
				case R.id.tengx_weibo_view:
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							shareToPlat(ShareSDK.getPlatform(TencentWeibo.NAME), "「谁是最牛的美术老师，到艺考帮老师作品展里找答案」@artapp01");
						}
					});
					break;
			}
		}
	}
	
	/**
	 * 分享到平台
	 * @param platform
	 */
	private void shareToPlat(Platform platform,String shareText) {
		// A null platform is only logged. Otherwise a loading event is posted on EventBus before
		// the share starts, and the share callbacks close that loading dialog.
		if (platform == null) {
			LogUtil.e(TAG, "平台信息为空");
		}else{
			EventBus.getDefault().post(new ShowLoadingEvent(this, "分享中..."));
			LogUtil.i(TAG, "分享到:"+platform.getName() + ";text=" + shareText);
			// OnekeyShare is set up once and reused; each share overwrites the text, URLs, image
			// and target platform.
			if (mOnekeyShare == null) {
				initOnekeyShare();
			}
			mOnekeyShare.setText(shareText);
			String url = "www.artapp.example";
			mOnekeyShare.setUrl(url);
			mOnekeyShare.setTitleUrl(url);
			mOnekeyShare.setSiteUrl(url);
			mOnekeyShare.setImageUrl(currPhotoPath);
			mOnekeyShare.setPlatform(platform.getName());
			mOnekeyShare.show(getBaseContext());
		}
	}
	private OnekeyShare mOnekeyShare;
	private void initOnekeyShare() {
		mOnekeyShare = new OnekeyShare();
		mOnekeyShare.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		mOnekeyShare.setTitle("艺考帮-身边的美术老师");
		mOnekeyShare.setSite(getString(R.string.app_name));
		//定位位置
		String lat = YKApplication.getInstance().getLastLocation()[0];
		String lon = YKApplication.getInstance().getLastLocation()[1];
		mOnekeyShare.setLatitude(Float.parseFloat(lat));
		mOnekeyShare.setLongitude(Float.parseFloat(lon));
		mOnekeyShare.setSilent(true);
		mOnekeyShare.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				LogUtil.i(TAG, platform.getName() + ":onShare()");
				String platName = platform.getName();
				// The two chat platforms get a title and share type 4 (a web page share); the two
				// microblogs get a text with a download line.
				if (Wechat.NAME.equals(platName) || WechatMoments.NAME.equals(platName)) {
					paramsToShare.setTitle("「谁是最牛的美术老师，到艺考帮老师作品展里找答案」");
					// 网页类型分享
					paramsToShare.setShareType(4);
				}else if (TencentWeibo.NAME.equals(platName)) {
					paramsToShare.setText("「谁是最牛的美术老师，到艺考帮老师作品展里找答案」"
										+ "下载地址:http://artapp.example");
				}else if (SinaWeibo.NAME.equals(platName)) {
					paramsToShare.setText("「谁是最牛的美术老师，到艺考帮老师作品展里找答案」"
										+ "下载地址:http://artapp.example/");
				}
				// The loading dialog and the share menu are also closed here as the content is
				// prepared, not only in the result callbacks.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						CommonUtils.UIHelp.closeLoadingDialog();
						shareDialog.dismiss();
					}
				});
			}
		});
		
		//设置监听
		mOnekeyShare.setCallback(new CusPlatSharaListener());
		
	}
	
	/**
	 * 自定义分享回调
	 */
	class CusPlatSharaListener implements PlatformActionListener{

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			// Each outcome posts to mHandler to close the loading dialog and the share menu; only
			// success adds a toast.
			LogUtil.e(TAG, platform.getName() + "分享失败");
			throwable.printStackTrace();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					CommonUtils.UIHelp.closeLoadingDialog();
					shareDialog.dismiss();
				}
			});
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> result) {
			LogUtil.i(TAG, platform.getName() + "分享成功");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					CommonUtils.UIHelp.closeLoadingDialog();
					shareDialog.dismiss();
					CommonUtils.UIHelp.showShortToast("分享成功");
				}
			});
		}

		@Override
		public void onCancel(Platform platform, int action) {
			LogUtil.i(TAG, platform.getName() + "分享取消");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					CommonUtils.UIHelp.closeLoadingDialog();
					shareDialog.dismiss();
				}
			});
		}
		
	}
	/**
	 * Opens a confirm dialog activity with request code 35; onActivityResult opens the login
	 * screen when the user confirms.
	 */
	@Override
	public void showLoginDialog() {
		//登录对话框
		startActivityForResult(new Intent(this, YKDialogActivity.class)
				.putExtra("TaskCode", YKDialogActivity.CONFRIM_OR_CANCEL_TASK)
				.putExtra("TaskMessage", this.getString(R.string.login_tip))
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 35);
	}
	
	private void showReportDialog(String id) {
		// A new dialog is built on each call with this photo's id and stored in reportDialog,
		// which reportTeacherPhoto closes after a successful report.
		reportDialog = createReportPhotoDialog(id);
		if (reportDialog.isShowing()) {
			reportDialog.dismiss();
		}
		reportDialog.show();
	}
	/**
	 * 创建举报照片对话框
	 * @return
	 */
	private Dialog createReportPhotoDialog(final String id) {
		final Dialog dialog = new Dialog(this);
		// The dialog is 80 percent of the picture width, so 1080 px gives 864 px.
		int width = (int) (CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x * 0.8);
		View root = LayoutInflater.from(this).inflate(R.layout.report_photo_dialog_layout, null);
		dialog.setContentView(root);
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		win.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Each reason button sends the report with its own reason string; the dialog stays open
		// until a report succeeds or the close icon is tapped.
		root.findViewById(R.id.dislike).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportTeacherPhoto(id,getString(R.string.dislike));
			}
		});
		root.findViewById(R.id.eroticism).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportTeacherPhoto(id,getString(R.string.eroticism));
			}
		});
		root.findViewById(R.id.ad).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportTeacherPhoto(id,getString(R.string.ad));
			}
		});
		root.findViewById(R.id.other).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportTeacherPhoto(id,getString(R.string.other));
			}
		});
		root.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
