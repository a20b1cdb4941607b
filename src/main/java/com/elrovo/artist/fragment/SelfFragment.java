/*
 * Shows the user's own profile screen inside MainActivity. It displays name, role, avatar over a
 * blurred copy, a composed location line and counters fetched from the server; when logged out it
 * shows placeholders and sends taps to a login prompt. onCreateView finds the views, fills them
 * from cached user info, requests the counters and obtains an invite code. onResume and
 * onHiddenChanged then pick updateUI or resetUI from login state and MainActivity's current tag.
 * Share taps put the invite code into text for a lazily built OnekeyShare; the loading dialog
 * posted through mHandler is closed, with the share dialog, by the customize callback or the
 * platform listener.
 */
package com.elrovo.artist.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.activitys.BindInviteCodeActivity;
import com.elrovo.activitys.EarnYidouActivity;
import com.elrovo.activitys.EditUserInfoActivity;
import com.elrovo.activitys.LagerImageActivity;
import com.elrovo.activitys.MessageActivity;
import com.elrovo.activitys.SelfHuatiPhotoActivity;
import com.elrovo.activitys.SettingsActivity;
import com.elrovo.activitys.UserCollectActivity;
import com.elrovo.activitys.UserFansActivity;
import com.elrovo.activitys.UserFollowedActivity;
import com.elrovo.activitys.UserMockTestActivity;
import com.elrovo.activitys.UserPublicCommentActivity;
import com.elrovo.activitys.WebSetContentActivty;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.LoginActivity;
import com.elrovo.artist.MainActivity;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.artist.customview.AutoMarqueeTextView;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseFragment;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.dialog.YKDialogActivity;
import com.elrovo.utils.CommonUtils.UIHelp;
import com.elrovo.utils.LogUtil;

import java.util.HashMap;

import org.apache.http.Header;

public class SelfFragment extends BaseFragment {

	/**
	 * Compared with MainActivity.mCurrentTag to tell whether this fragment is the active tab; also
	 * used as the log tag.
	 */
	public static final String TAG = "SelfFragment";

	/**
	 * Avatar key as stored in user info, either a full http URL or a relative key. It stays ""
	 * until a logged-in fill sets it, and is passed unchanged to the large-image screen.
	 */
	String headKey = "";

	/**
	 * Null until initInviteCode reads the per-user cache or the server answers.
	 * ShareOnClickListener reads it at click time, not when the dialog is built.
	 */
	private String inviteCode;

	private View rootView;

	private AutoMarqueeTextView mUserAddressTV;
	private TextView mUserNameTV;
	private TextView mUserRoleTV;
	private TextView mUserLvTV;
	// 艺豆
	private TextView mYidouTV;

	private TextView mMockCountTV;
	private TextView mCommentCountTV;

	private TextView mCollectCountTV;
	private TextView mHuatiCountTV;

	private TextView mDoFollowTV;
	private TextView mFollowedTV;
	private TextView mFansTV;

	/**
	 * The host is cast to MainActivity, so this fragment can only be attached to that activity.
	 */
	private MainActivity mParentActicity;

	private OvalImageView mUserHeadOV;
	private ImageView mUserHeadBackgroundIV;

	private View mEditView;
	/**
	 * Found in initViews rather than findViews; updateUI shows it and resetUI hides it.
	 */
	private View messageView;
	private View messageRedView;

	private OnekeyShare mOnekeyShare;
	private Dialog shareDialog;
	/**
	 * Created in initData on the thread running onCreateView. Share callbacks post dialog work
	 * through it, so a share needs onCreateView to have completed.
	 */
	private Handler mHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.user_center_layout, null);
		mParentActicity = (MainActivity) getActivity();
		// Order matters: initViews fills the view fields that showMessageCount writes, and
		// initData creates mHandler before any share tap can post to it.
		initViews();
		initData();
		initInviteCode();
		return rootView;
	}

	private void initData() {
		// The counters request needs the logged-in user's id, so logged-out users send no request.
		if (YKApplication.getInstance().isLogin()) {
			updataPhotoCount();
		}
		mHandler = new Handler();
	}

	/**
	 * Fetches the home-page counters asynchronously. Only a response whose code is "0" reaches
	 * showMessageCount; a null parse or any other code is logged with the raw body and the views
	 * keep their old text.
	 */
	private void updataPhotoCount() {
		YKRequesetApi.querySelfHomeInfo(YKApplication.getInstance().getUserInfo().data.id, new RequestCallback(getActivity()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				SelfBean bean = new Gson().fromJson(content, SelfBean.class);
				if (bean != null && "0".equals(bean.code)) {
					showMessageCount(bean.data);
				} else
					LogUtil.e(TAG, content);
			}
		});
	}

	/**
	 * The dialog is built once and reused across taps, so nothing in it may capture the invite
	 * code at build time.
	 */
	private void showShareLayout() {
		if (shareDialog == null) {
			shareDialog = createShareDialog();
		}
		shareDialog.show();
	}

	/**
	 * Builds a dialog with six share targets that all use one ShareOnClickListener, which tells
	 * them apart by view id; the bottom view is hidden.
	 */
	private Dialog createShareDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View contentView = dialog.getLayoutInflater().inflate(R.layout.share_option_layout, null);
		dialog.setContentView(contentView);
		ShareOnClickListener l = new ShareOnClickListener();
		contentView.findViewById(R.id.weixin_view).setOnClickListener(l);
		contentView.findViewById(R.id.friend_view).setOnClickListener(l);
		contentView.findViewById(R.id.qq_view).setOnClickListener(l);
		contentView.findViewById(R.id.QZone_view).setOnClickListener(l);
		contentView.findViewById(R.id.sina_view).setOnClickListener(l);
		contentView.findViewById(R.id.tengx_weibo_view).setOnClickListener(l);
		contentView.findViewById(R.id.bottom_view).setVisibility(View.GONE);
		// 设置窗口透明背景、位置和动画
		Window win = dialog.getWindow();
		// A transparent decor background leaves only the layout's own background visible around
		// the bottom-anchored content.
		Drawable d = getResources().getDrawable(R.drawable.transparent);
		win.getDecorView().setBackgroundDrawable(d);
		// 宽度充满全屏, 高度包裹内容
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 显示在界面底部
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialog_in_out_animation);
		return dialog;
	}

	/**
	 * Looks up a code stored for this user id and asks the server for one only when that lookup is
	 * empty. On a "0" reply the code goes into the field and is saved under userId, so later
	 * launches skip the request. userId is final so the callback saves it under the id that made
	 * the request.
	 */
	private void initInviteCode() {
		if (YKApplication.getInstance().isLogin()) {
			final String userId = YKApplication.getInstance().getUserInfo().data.id;
			inviteCode = YKApplication.getInstance().getUserInviteCode(userId);
			if (TextUtils.isEmpty(inviteCode)) {
				YKRequesetApi.createInviteCode(new RequestCallback(getActivity()) {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						InviteCode bean = new Gson().fromJson(content, InviteCode.class);
						if (bean != null) {
							if ("0".equals(bean.code)) {
								inviteCode = bean.data;
								YKApplication.getInstance().saveInviteCode(inviteCode, userId);
							} else {
								LogUtil.e(TAG, content);
							}
						} else {
							LogUtil.e(TAG, content);
						}
					}
				});
			}
		}
	}

	/**
	 * 个人主页信息
	 */
	public static class SelfBean extends BaseBean{
		/**
		 * Gson fills these fields by JSON name. In this class showMessageCount reads only
		 * review1_n, review2_n, artwork_n, fav_n, fans_n, follow_n, lv and ybean.
		 */
		public Data data;
		public class Data{
			public String name;
			public String role;
			public String studio;
			public String address;
			public String school;
			public String invcode;
			public String avatar;
			public int vip;
			public int review1_n;
			public String reply;
			public int artwork_n;
			public String artwork;
			public int review2_n;
			public String review;
			public String fav;
			public int fav_n;
			public int follow_n;
			public int fans_n;
			public int follow_s;
			public int checkin;// 标识是否签到过
			public int ybean;
			public int lv;//级别
			public String id;

		}
	}

	/**
	 * Writes the counters into their views. Ints become strings by concatenation, for example
	 * review1_n 3 becomes "3", and lv 2 becomes "Lv.2". Null data leaves every view unchanged.
	 */
	private void showMessageCount(final SelfBean.Data data) {
		if (data!=null) {
			{
				// Mapping: mock row takes review1_n, public comment row review2_n, huati row
				// artwork_n, collect row fav_n.
				mMockCountTV.setText(data.review1_n+"");
				mCommentCountTV.setText(data.review2_n+"");
				mHuatiCountTV.setText(data.artwork_n+"");
				mCollectCountTV.setText(data.fav_n+"");
				mFansTV.setText(data.fans_n+"");
				mFollowedTV.setText(data.follow_n+"");
				mUserLvTV.setText(String.format("Lv.%d", data.lv));
				mYidouTV.setText(data.ybean+"");
			}
		}

	}

	/**
	 * Restores the logged-out look. The mock, comment, huati and collect counters become empty,
	 * while fans, followed and yidou show "0" and the level shows "Lv.0".
	 */
	private void resetUI() {
		mMockCountTV.setText("");
		mCommentCountTV.setText("");
		mHuatiCountTV.setText("");
		mCollectCountTV.setText("");
		mFansTV.setText("0");
		mFollowedTV.setText("0");
		mUserLvTV.setText(String.format("Lv.%d", 0));
		mYidouTV.setText("0");

		messageView.setVisibility(View.GONE);

		mDoFollowTV.setSelected(false);
		mDoFollowTV.setText(R.string.follow);

		mUserHeadOV.setImageResource(R.drawable.default_head);
		// The blur is taken from the head view after the default image is set, so the backdrop
		// matches the placeholder.
		mUserHeadBackgroundIV.setImageDrawable(UIHelp.BoxBlurFilter(mUserHeadOV.getSrcImage(), mParentActicity));
		mUserNameTV.setText("点击登录");
		mUserRoleTV.setText("");
		mUserAddressTV.setText("");

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {// 不是隐藏时才更新消息数
			if (YKApplication.getInstance().isLogin()) {
				updataPhotoCount();
			}
		}
		MainActivity mainActivity = (MainActivity) getActivity();
		if (YKApplication.getInstance().isLogin() && SelfFragment.TAG.equals(mainActivity.mCurrentTag)) {

			updateUI();
		} else {
			resetUI();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (YKApplication.getInstance().isLogin() && SelfFragment.TAG.equals(((MainActivity) getActivity()).mCurrentTag)) {
			updateUI();
		} else {
			resetUI();
		}
	}

	/**
	 * Fills the profile from cached UserInfo rather than the server. The avatar loads
	 * asynchronously. On failure only the head falls back to the default and the backdrop is left
	 * as it was.
	 */
	private void updateUI() {
		UserInfo mInfo = YKApplication.getInstance().getUserInfo();
		headKey = mInfo.data.avatar;
		String headPath = headKey;
		// A key not starting with "http" gets the host prefix and a "-AvatarThumb" suffix, e.g.
		// "abc" becomes HOST + "abc-AvatarThumb". Full URLs and empty keys pass through unchanged.
		if (!TextUtils.isEmpty(headPath) && !headPath.startsWith("http")) {
			headPath = YKConstance.QiNiu.HOST + headPath + "-AvatarThumb";
		}
		// loadImage binds no view; the listener sets both the head and the blurred backdrop from
		// the same bitmap.
		ImageLoader.getInstance().loadImage(headPath, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);

				mUserHeadOV.setImageResource(R.drawable.default_head);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				if (loadedImage != null) {
					mUserHeadOV.setImageBitmap(loadedImage);
					mUserHeadBackgroundIV.setImageDrawable(UIHelp.BoxBlurFilter(loadedImage, mParentActicity));
				} else {
					LogUtil.e(TAG, "头像返回为空");
				}
			}

		});

		messageView.setVisibility(View.VISIBLE);

		// The red dot shows when any of the four badge counters is positive, and otherwise follows
		// MainActivity.hasNewEMMessage. For example, msg2 = 1 shows it regardless of that flag.
		BaseBean.Badge badge = MainActivity.mMessageBean.badge;
		if(badge.msg0>0||badge.msg1>0||badge.msg2>0||badge.msg3>0){
			messageRedView.setVisibility(View.VISIBLE);
		}else{
			if(MainActivity.hasNewEMMessage){
				messageRedView.setVisibility(View.VISIBLE);
			}else{
				messageRedView.setVisibility(View.GONE);
			}
		}
		mUserNameTV.setText(mInfo.data.name);
		String role = mInfo.data.role;

		// Whitespace-only roles count as missing, so "  " falls back to "(高三)"; "A" becomes "(A)".
		if (!TextUtils.isEmpty(role) && !"".equals(role.trim())) {
			mUserRoleTV.setText(String.format("(%s)",role));
		} else {
			mUserRoleTV.setText("(高三)");
		}
		String studio = TextUtils.isEmpty(mInfo.data.studio) ? "" : mInfo.data.studio;
		// An empty address defaults to "暂居地球", so city is never empty below.
		String city = TextUtils.isEmpty(mInfo.data.address) ? "暂居地球" : mInfo.data.address;
		String school = mInfo.data.school == null ? "" : mInfo.data.school;
		// Because city is never empty here, the separator is appended whenever school or studio is
		// non-empty.
		if (!TextUtils.isEmpty(city) && (!TextUtils.isEmpty(school) || !TextUtils.isEmpty(studio))) {
			city = city + "·";
		}
		String address = city + studio;
		// Examples: city "C", studio "S", school "X" gives "C·S·X"; studio empty with school "X"
		// gives "C·X"; both empty gives "C".
		if (!TextUtils.isEmpty(school) && !TextUtils.isEmpty(studio)) {
			address += "·" + school;
		} else
			address += school;
		mUserAddressTV.setText(address);
	}

	private void showMessageActivity() {
		startActivity(new Intent(getActivity(), MessageActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Caches view references and wires the click listeners. The edit button opens the info editor
	 * when logged in and the login dialog otherwise.
	 */
	private void findViews() {
		mEditView = rootView.findViewById(R.id.edit_ib);
		View mLeftView = rootView.findViewById(R.id.back_ib);
		mLeftView.setVisibility(View.GONE);
		mEditView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (YKApplication.getInstance().isLogin()) {
					showCompeteUserInfo();
				} else {
					showLoginDialog();
				}
			}
		});

		messageRedView = rootView.findViewById(R.id.message_red_point_iv);

		mUserHeadOV = (OvalImageView) rootView.findViewById(R.id.user_head_iv);
		mUserNameTV = (TextView) rootView.findViewById(R.id.user_name_tv);
		mUserRoleTV = (TextView) rootView.findViewById(R.id.user_role_tv);
		mUserAddressTV = (AutoMarqueeTextView) rootView.findViewById(R.id.user_add_tv);
		mUserHeadBackgroundIV = (ImageView) rootView.findViewById(R.id.user_head_bg_iv);
		mUserLvTV = (TextView) rootView.findViewById(R.id.user_lv_tv);

		mMockCountTV = (TextView) rootView.findViewById(R.id.mock_count_tv);
		mCommentCountTV = (TextView) rootView.findViewById(R.id.public_comment_count_tv);
		mCollectCountTV = (TextView) rootView.findViewById(R.id.collect_count_tv);
		mHuatiCountTV = (TextView) rootView.findViewById(R.id.huati_count_tv);
		mYidouTV = (TextView) rootView.findViewById(R.id.user_yidou_tv);
		// The yidou counter is always shown, and tapping it opens the points explanation page
		// without any login check.
		mYidouTV.setVisibility(View.VISIBLE);
		mYidouTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showYidouWebView();
			}
		});

		mFollowedTV = (TextView) rootView.findViewById(R.id.my_followed_count);
		mFansTV = (TextView) rootView.findViewById(R.id.my_fans_count);

		mDoFollowTV = (TextView) rootView.findViewById(R.id.do_follow_tv);
		// The follow button is hidden on the own profile; resetUI still resets its selected state
		// and text.
		mDoFollowTV.setVisibility(View.GONE);

		// One listener serves the eight rows below and dispatches on view id in
		// CustomOnClickListener.
		CustomOnClickListener l = new CustomOnClickListener();

		rootView.findViewById(R.id.mock_photo_item).setOnClickListener(l);
		rootView.findViewById(R.id.public_photo_item).setOnClickListener(l);
		rootView.findViewById(R.id.my_huati_item).setOnClickListener(l);
		rootView.findViewById(R.id.my_collect_item).setOnClickListener(l);

		rootView.findViewById(R.id.ask_frient_item).setOnClickListener(l);// 分享有礼
		rootView.findViewById(R.id.task_box_item).setOnClickListener(l);
		rootView.findViewById(R.id.bind_invite_code_item).setOnClickListener(l);
		rootView.findViewById(R.id.my_setting_item).setOnClickListener(l);

	}

	/**
	 * Runs findViews first, then sets the default head and its blur before any load, so the
	 * backdrop has a bitmap. When logged in it fills the same fields as updateUI. Here the role
	 * default comes from a string resource, and a failed avatar load keeps the default head
	 * because no failure callback is set.
	 */
	private void initViews() {
		findViews();
		mUserHeadOV.setImageResource(R.drawable.default_head);
		mUserHeadBackgroundIV.setImageDrawable(UIHelp.BoxBlurFilter(mUserHeadOV.getSrcImage(), mParentActicity));
		rootView.findViewById(R.id.back_ib).setVisibility(View.GONE);// 自己用户中心不能返回
		rootView.findViewById(R.id.follow_layout).setVisibility(View.GONE);

		UserInfo mInfo = YKApplication.getInstance().getUserInfo();
		if (YKApplication.getInstance().isLogin()) {
			headKey = mInfo.data.avatar;
			String headPath = headKey;
			if (!TextUtils.isEmpty(headKey) && !headKey.startsWith("http")) {
				headPath = YKConstance.QiNiu.HOST + headKey + "-AvatarThumb";
			}
			ImageLoader.getInstance().loadImage(headPath, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					if (loadedImage != null) {
						mUserHeadOV.setImageBitmap(loadedImage);
						mUserHeadBackgroundIV.setImageDrawable(UIHelp.BoxBlurFilter(loadedImage, mParentActicity));
					}
				}
			});

			mUserNameTV.setText(mInfo.data.name);
			String role = mInfo.data.role;
			if (!TextUtils.isEmpty(role) && !"".equals(role.trim())) {
				mUserRoleTV.setText("(" + role + ")");
			} else {
				mUserRoleTV.setText(R.string.default_role);
			}
			String studio = TextUtils.isEmpty(mInfo.data.studio) ? "" : mInfo.data.studio;
			String city = TextUtils.isEmpty(mInfo.data.address) ? "暂居地球" : mInfo.data.address;
			String school = mInfo.data.school == null ? "" : mInfo.data.school;
			if (!TextUtils.isEmpty(city) && (!TextUtils.isEmpty(school) || !TextUtils.isEmpty(studio))) {
				city = city + "·";
			}
			String address = city + studio;
			if (!TextUtils.isEmpty(school) && !TextUtils.isEmpty(studio)) {
				address += "·" + school;
			} else
				address += school;
			mUserAddressTV.setText(address);
		}

		// Logged-out head taps open LoginActivity directly rather than the confirm dialog used
		// elsewhere.
		mUserHeadOV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (YKApplication.getInstance().isLogin()) {
					showLagerHead();
				} else {
					showLoginActivity();
				}
			}
		});

		// 查看消息
		messageView = rootView.findViewById(R.id.message_btn);

		messageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMessageActivity();
			}
		});

		rootView.findViewById(R.id.user_follow_touch_view).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (YKApplication.getInstance().isLogin()) {
					showFollowedActivity(YKApplication.getInstance().getUserInfo().data.id);
				} else {
					showLoginDialog();
				}
			}
		});

		rootView.findViewById(R.id.user_fans_touch_view).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (YKApplication.getInstance().isLogin()) {
					showFansActivity(YKApplication.getInstance().getUserInfo().data.id);
				} else {
					showLoginDialog();
				}
			}
		});

	}

	/**
	 * Each launcher below passes the user id as an extra and sets FLAG_ACTIVITY_CLEAR_TOP, so an
	 * existing instance of that activity is brought to front with the activities above it cleared.
	 */
	private void showMockTestActivity(String vuid) {
		startActivity(new Intent(getActivity(), UserMockTestActivity.class).putExtra("VuId", vuid).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showPublicCommentActivity(String vuid) {
		startActivity(new Intent(getActivity(), UserPublicCommentActivity.class).putExtra("Vuid", vuid).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showFollowedActivity(String id) {
		startActivity(new Intent(getActivity(), UserFollowedActivity.class).putExtra("Vuid", id).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showFansActivity(String id) {
		startActivity(new Intent(getActivity(), UserFansActivity.class).putExtra("Vuid", id).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showCompeteUserInfo() {
		// Passes the whole UserInfo object as an extra, which requires it to be Serializable or
		// Parcelable.
		startActivity(new Intent(getActivity(), EditUserInfoActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("ShowMain", false)
				.putExtra("UserInfo", YKApplication.getInstance().getUserInfo()));
	}

	private void showLagerHead() {
		// Passes the raw headKey, not the expanded thumbnail URL, and unlike the other launchers
		// sets no CLEAR_TOP.
		startActivity(new Intent(mParentActicity, LagerImageActivity.class).putExtra("ImageKey", headKey).putExtra("ShowHead", true));
		mParentActicity.overridePendingTransition(R.anim.activity_on, -1);
	}

	private void showLoginActivity() {
		startActivity(new Intent(getActivity(), LoginActivity.class).putExtra("IsShowMain", false).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showLoginDialog() {
		// Started from the parent activity, so the result with request code 35 is delivered to
		// MainActivity, not to this fragment.
		mParentActicity.startActivityForResult(
				new Intent(mParentActicity, YKDialogActivity.class).putExtra("TaskCode", YKDialogActivity.CONFRIM_OR_CANCEL_TASK).putExtra("TaskMessage", getString(R.string.login_tip)), 35);
	}

	private void showMyHuatiPhoto() {
		mParentActicity.startActivity(
				new Intent(mParentActicity, SelfHuatiPhotoActivity.class).putExtra("LoadType", 10).setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showMyCollect(String vuid) {
		mParentActicity.startActivity(new Intent(mParentActicity, UserCollectActivity.class).putExtra("Vuid", vuid).setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showEarnYidouActivity() {
		startActivity(new Intent(getActivity(), EarnYidouActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showSetting() {
		startActivity(new Intent(mParentActicity, SettingsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showBindInviteCode() {
		startActivity(new Intent(getActivity(), BindInviteCodeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showYidouWebView() {
		// Opens the in-app web screen with the yidou explanation page and a fixed title; no login
		// is required.
		startActivity(new Intent(getActivity(), WebSetContentActivty.class).putExtra("WebSet", "http://www.artapp.example/mobile/ybean")
				.putExtra("Title", "艺考帮艺豆和积分体系说明"));
	}

	/**
	 * Dispatches the eight profile rows by view id. Every case checks login first and falls back
	 * to the login dialog; unknown ids do nothing. userInfo is read before the check and used only
	 * by logged-in branches.
	 */
	class CustomOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			UserInfo userInfo = YKApplication.getInstance().getUserInfo();
			switch (v.getId()) {
			case R.id.mock_photo_item:

				if (YKApplication.getInstance().isLogin()) {
					showMockTestActivity(userInfo.data.id);
				} else {
					showLoginDialog();
				}

				break;
			case R.id.public_photo_item:
				if (YKApplication.getInstance().isLogin()) {
					showPublicCommentActivity(userInfo.data.id);
				} else {
					showLoginDialog();
				}
				break;
			case R.id.my_huati_item:
				if (YKApplication.getInstance().isLogin()) {
					showMyHuatiPhoto();
				} else {
					showLoginDialog();
				}
				break;
			case R.id.my_collect_item:
				if (YKApplication.getInstance().isLogin()) {
					showMyCollect(userInfo.data.id);
				} else {
					showLoginDialog();
				}
				break;

			case R.id.ask_frient_item:// 分享有礼
				if (YKApplication.getInstance().isLogin()) {
					showShareLayout();
				} else {
					showLoginDialog();
				}
				break;
			case R.id.task_box_item:
				if (YKApplication.getInstance().isLogin()) {
					showEarnYidouActivity();
				} else {
					showLoginDialog();
				}
				break;
			case R.id.bind_invite_code_item:
				if (YKApplication.getInstance().isLogin()) {
					showBindInviteCode();
				} else {
					showLoginDialog();
				}
				break;
			case R.id.my_setting_item:
				if (YKApplication.getInstance().isLogin())
					showSetting();
				else
					showLoginDialog();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Gson target for the invite-code reply; data holds the code string itself.
	 */
	public class InviteCode extends BaseBean {
		public String data;
	}

	/**
	 * Maps each of the six share buttons to a ShareSDK platform by name and shares only when
	 * logged in; taps from other ids fall through the switch and do nothing.
	 */
	public class ShareOnClickListener implements OnClickListener {

		private String imagePath = YKConstance.APP_TEMP_PATH + "ShareImage.jpg";
		/**
		 * The text is built again from the current inviteCode on every click, as the dialog is
		 * reused and the code can arrive from the server later. A null inviteCode is formatted as
		 * the word null.
		 */
		private String shareText = String.format("我在玩艺考帮,注册填写邀请码:%s,下载有惊喜哦!", inviteCode);

		@Override
		public void onClick(View v) {
			shareText = String.format("我在玩艺考帮,注册填写邀请码:%s,下载有惊喜哦!", inviteCode);
			switch (v.getId()) {
			case R.id.weixin_view:
				if (checkLogin()) {
					shareToPlat(ShareSDK.getPlatform(Wechat.NAME), shareText);
				}
				break;
			case R.id.friend_view:
				if (checkLogin()) {
					shareToPlat(ShareSDK.getPlatform(WechatMoments.NAME), shareText);
				}
				break;
			case R.id.qq_view:
				if (checkLogin()) {
					shareToPlat(ShareSDK.getPlatform(QQ.NAME), shareText);
				}
				break;
			case R.id.QZone_view:
				if (checkLogin()) {
					shareToPlat(ShareSDK.getPlatform(QZone.NAME), shareText);
				}
				break;

			case R.id.sina_view:
				if (checkLogin()) {
					shareToPlat(ShareSDK.getPlatform(SinaWeibo.NAME), shareText);
				}
				break;
			case R.id.tengx_weibo_view:
				if (checkLogin()) {
					shareToPlat(ShareSDK.getPlatform(TencentWeibo.NAME), shareText);
				}
				break;
			}
		}
	}

	/**
	 * Builds the share helper once, on the first share. Title, site, URLs, location, silent mode
	 * and both callbacks are set here, while text, URL and platform are reset in shareToPlat on
	 * every share.
	 */
	private void initOnekeyShare() {
		mOnekeyShare = new OnekeyShare();
		mOnekeyShare.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		mOnekeyShare.setTitle("艺考帮,你身边的美术老师");
		mOnekeyShare.setUrl("http://artapp.example");
		mOnekeyShare.setTitleUrl("http://artapp.example");
		mOnekeyShare.setSite(getString(R.string.app_name));
		mOnekeyShare.setSiteUrl("http://artapp.example");
		// Both entries must be numeric strings; Float.parseFloat throws on anything else.
		String lat = YKApplication.getInstance().getLastLocation()[0];
		String lon = YKApplication.getInstance().getLastLocation()[1];
		mOnekeyShare.setLatitude(Float.parseFloat(lat));
		mOnekeyShare.setLongitude(Float.parseFloat(lon));
		mOnekeyShare.setSilent(true);
		mOnekeyShare.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// 微信好友以文本方式分享
				LogUtil.i(TAG, platform.getName() + ":onShare()");
				String platName = platform.getName();
				// Only WeChat friends is forced to plain-text sharing; every other platform keeps
				// its default share type.
				if (platName.equals(Wechat.NAME)) {
					paramsToShare.setShareType(Platform.SHARE_TEXT);
				}
				// Dialog work is posted to mHandler so it runs on the thread that created the
				// handler rather than the thread that called the callback.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						UIHelp.closeLoadingDialog();
						shareDialog.dismiss();
					}
				});
			}
		});
		mOnekeyShare.setCallback(new CusPlatSharaListener());
	}

	/**
	 * A null platform is only logged, and no loading dialog appears. Otherwise the loading dialog
	 * is posted, so it shows after the current click returns; the helper is then built if needed
	 * and shown for this platform.
	 */
	private void shareToPlat(Platform platform, String shareText) {
		if (platform == null) {
			LogUtil.e(TAG, "平台信息为空");
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					UIHelp.showLoadingDialog(getActivity(), "分享中...");
				}
			});
			LogUtil.i(TAG, "分享到:" + platform.getName() + ";text=" + shareText);
			if (mOnekeyShare == null) {
				initOnekeyShare();
			}
			// Text and URL are set again on each share because the single helper instance is
			// reused across platforms and taps.
			mOnekeyShare.setText(shareText);
			mOnekeyShare.setUrl("http://www.artapp.example");
			mOnekeyShare.setPlatform(platform.getName());
			mOnekeyShare.show(getActivity());
		}
	}

	private boolean checkLogin() {

		return YKApplication.getInstance().isLogin();
	}

	/**
	 * Error, completion and cancellation all end the same way: the loading dialog is closed and
	 * the share dialog dismissed. They differ only in the log line, and onError also prints the
	 * stack trace.
	 */
	class CusPlatSharaListener implements PlatformActionListener {

		@Override
		public void onError(Platform pat, int arg1, Throwable t) {
			LogUtil.e(TAG, pat.getName() + "分享失败");
			t.printStackTrace();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					UIHelp.closeLoadingDialog();
					shareDialog.dismiss();
				}
			});
		}

		@Override
		public void onComplete(Platform pat, int arg1, HashMap<String, Object> reslutMap) {
			LogUtil.i(TAG, pat.getName() + "分享成功");

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					UIHelp.closeLoadingDialog();
					shareDialog.dismiss();
				}
			});
		}

		@Override
		public void onCancel(Platform pat, int arg1) {
			LogUtil.i(TAG, pat.getName() + "分享取消");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					UIHelp.closeLoadingDialog();
					shareDialog.dismiss();
				}
			});
		}
	}

}
