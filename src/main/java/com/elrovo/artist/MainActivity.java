/*
 * Runs the app's main screen: a bottom tab bar that swaps fragments in one content area, plus the
 * handling for push notifications, chat login, update checks, image picking and background photo
 * publishing. onCreate wires the views, fragments and broadcast receivers. onResume re-reads the
 * login state and user role to adjust the tabs, red badge dots, chat notification routing and
 * location. Tab changes go through setInSelected for icon and colour state and through
 * showFragment for the fragment swap, with mCurrentTag naming the visible fragment. Results from
 * the dialog, camera, album and editor screens all return to onActivityResult, keyed by request
 * code.
 */
package com.elrovo.artist;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.util.NetUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.elrovo.activitys.BannerCardListActivity;
import com.elrovo.activitys.EditUserInfoActivity;
import com.elrovo.activitys.ImageEditActivity;
import com.elrovo.activitys.MessageDetailActivity;
import com.elrovo.activitys.MyMockTestPhotoActivity;
import com.elrovo.activitys.OrderStudentListActivity;
import com.elrovo.activitys.OrginazationTeacherActivity;
import com.elrovo.activitys.PrivateChatActivity;
import com.elrovo.activitys.PublishPhotoActicity;
import com.elrovo.activitys.PulbicCommentDetailActivity;
import com.elrovo.activitys.ScoreSearchActivity;
import com.elrovo.activitys.SingleHuatiDetailActivity;
import com.elrovo.activitys.SystemMessageDetailActivity;
import com.elrovo.activitys.TeacherAnswerDetailActivity;
import com.elrovo.activitys.WebSetContentActivty;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKDownloadHelper;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.PublicDetailBean;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.artist.fragment.ArtistPlaceFragment;
import com.elrovo.artist.fragment.ArtistStudyFragment;
import com.elrovo.artist.fragment.KaoPingFragment;
import com.elrovo.artist.fragment.OrginazationFragment;
import com.elrovo.artist.fragment.SelfFragment;
import com.elrovo.artist.fragment.TeacherFragment;
import com.elrovo.artist.fragment.WorkPlatFragment;
import com.elrovo.base.BaseFragmentActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.dialog.CommentDialogActivity;
import com.elrovo.dialog.StickyProgressDialog;
import com.elrovo.dialog.YKDialogActivity;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;
import com.elrovo.utils.PublishPhotoHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.push.FeedbackPush;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Deprecation warnings are suppressed for the whole activity, which uses older calls such as
 * getResources().getDrawable and getColor.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends BaseFragmentActivity {
	/**
	 * Tab positions 0 to 4. They match the view tags set in findViews (0 comment, 1 discover, 2
	 * message, 3 self, 4 work), so a tapped tab's tag can be used directly as a position.
	 */
	public static final int COMMENT = 0;
	public static final int DISCOVER = COMMENT + 1;
	public static final int MESSAGE = DISCOVER + 1;
	public static final int SELF = MESSAGE + 1;
	public static final int WORK = SELF + 1;

	/**
	 * Values for mSelectImageType. When the image editor returns, onActivityResult uses them to
	 * choose between publishing a photo and uploading a cover image.
	 */
	public static final int SELECT_COMMENT_PHOTO = 0;

	public static final int SELECT_COVER_IMAGE = 1;

	/**
	 * Broadcast action that carries update download progress to the progress dialog screen, which
	 * receives this name as its ProgressAction extra.
	 */
	public static final String PROGRESS_ACTION = "com.elrovo.artist.ProgressAction";

	/**
	 * Broadcast action handled by PublishTaskReceiver; the intent carries a serialized PublishTask
	 * whose photo is loaded and published.
	 */
	public static final String DO_PUBLISH_ACTION = "com.elrovo.artist.DoPublishAction";

	/**
	 * Last known coordinates, static so other screens can read them. initLocation fills them on
	 * every resume; they stay at 0 until a stored or provider location is found.
	 */
	public static double lat = 0;
	public static double lon = 0;
	

	/**
	 * Tag of the fragment now shown. showFragment compares against it to skip re-showing the same
	 * fragment and uses it to find the fragment to hide; getPageTitle maps it to an analytics page
	 * name.
	 */
	public String mCurrentTag = "";
	/**
	 * The fragments are created once in initData and reused; showFragment adds each one on first
	 * use and afterwards only hides or shows it.
	 */
	public Fragment mKaoPingFragment, mArtistStudyFragment, mArtistPlaceFragment, mDiscoverFragment, mWorkPlatFragment,
			mSelfFragment, mTeacherFragment, mOrginazationFragment;
	public View mContentLayout;

	private ImageView mCommentView, mDiscoverView, mMesageView, mWorkView, mUserView;

	/**
	 * Red badge dots on the tab bar, toggled by showRedPoint and hideNewMessageView.
	 */
	public View mCommentPointView, mDiscoverPointView, mPlacePointView, mWorkPointView, mUserPointView;

	private ProgressBar mProductionUploadPB;

	/**
	 * Clickable tab containers; findViews gives each one its position as a tag for
	 * MyOnClickListener.
	 */
	private View mCommentViewP, mHuatiViewP, mMessageViewP, mWorkViewP, mSelfViewP;

	private ImageButton mPublishBtn;

	public TextView mCommentTextView, mPlazaTextView, mMessageTextView, mUserTextView, mWorkTextView;

	/**
	 * Tab labels in tab order; clearItemStatu resets all of them to the normal colour before one
	 * is highlighted.
	 */
	private ArrayList<TextView> mGuideTextViews;

	/**
	 * True when the logged-in user's itr is 1 or 2. It is recomputed on every onResume.
	 */
	public static boolean isTeacher = false;

	/**
	 * Result of the last update check, kept so onActivityResult can start the download once the
	 * version dialog (request code 1) returns OK.
	 */
	private UpdateResponse response;

	/**
	 * Update package size parsed from the update response and sent as Total with each progress
	 * broadcast.
	 */
	private int total;

	/**
	 * Set when a chat message broadcast arrives; static so other screens can read it.
	 */
	public static boolean hasNewEMMessage=false;
	/**
	 * Latest badge response from queryNewMessageInfo, replaced on each successful query.
	 */
	public static BaseBean mMessageBean=new BaseBean();
	/**
	 * Feedback agent that checkFeedBack reuses; umCheckAppVersion creates its own local agent
	 * instead of using this field.
	 */
	FeedbackAgent mAgent;

	/**
	 * Keeps the camera output path so that, if the activity is recreated while the camera is open,
	 * the capture result can still find its file.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("PhotoPath", temp);

	}
	/**
	 * Runs after onCreate when the activity is recreated, so the values restored here overwrite
	 * the ones onCreate set, including the tag from the first showFragment.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			temp = savedInstanceState.getString("PhotoPath");
			mCurrentTag = savedInstanceState.getString("CurrentTag");
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.setDebugMode(false);
		MobclickAgent.updateOnlineConfig(this);
		setContentView(R.layout.activity_main);
		// Starts an update check; its listener may open the version dialog later, asynchronously.
		umCheckAppVersion();
		// initViews must run before initData, because initData calls setInSelected and
		// showFragment, which need the views and the fragment manager set up here.
		initViews();
		initData();
		initBroadReceiver();
		// Handles a launch from a push notification that carries a Type extra.
		checkPushMessage();
		// The publish guide appears only for a logged-in itr 0 user who has not seen it and whose
		// role and name are filled in (checkBaseInfo returned false, so no role dialog was
		// opened).
		if (!checkBaseInfo() && YKApplication.getInstance().isLogin()) {
			UserInfo userInfo = YKApplication.getInstance().getUserInfo();
			if (YKApplication.getInstance().isFirstPublish() && userInfo.data.itr == 0) {
				showPublishGuideView();
			}
		}
	}

	/**
	 * Created lazily on the first call on API 19 and above; later calls only change its colour.
	 */
	private SystemBarTintManager mTintManager;

	/**
	 * On API 19 and above, makes the status and navigation bars translucent and tints the status
	 * bar. On older versions it does nothing.
	 */
	public void initStatuBar(int statuBarColor) {
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			if (mTintManager == null) {
				mTintManager = new SystemBarTintManager(this);
				mTintManager.setStatusBarTintEnabled(true);
				mTintManager.setNavigationBarTintEnabled(false);
			}
			mTintManager.setStatusBarTintColor(statuBarColor);

		}
	}

	/**
	 * The first-time flag is cleared before the overlay is shown, so the overlay will not appear
	 * again on later launches.
	 */
	private void showPublishGuideView() {
		final View guideView = findViewById(R.id.publish_guide_view);
		// Consuming every touch stops taps from reaching the tabs beneath the overlay; only the
		// hide view dismisses it.
		guideView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		guideView.findViewById(R.id.click_hide_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guideView.setVisibility(View.GONE);
			}
		});
		YKApplication.getInstance().setIsFirstPublish(false);
		guideView.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns true when it opened the role dialog, that is, when the user is logged in but has an
	 * empty role or name. Returns false otherwise, including when logged out.
	 */
	private boolean checkBaseInfo() {
		boolean has = false;
		UserInfo userInfo = YKApplication.getInstance().getUserInfo();
		if (YKApplication.getInstance().isLogin()) {
			if (TextUtils.isEmpty(userInfo.data.role) || TextUtils.isEmpty(userInfo.data.name)) {
				showUpdateRoleDialog();
				has = true;
			}
		}
		return has;
	}

	/**
	 * Dispatches only when the launch intent has extras containing a Type key; any other launch
	 * does nothing here.
	 */
	private void checkPushMessage() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getExtras() != null) {
				if (intent.getExtras().containsKey("Type")) {
					receiverPushToJump(intent);
				}
			}
		}
	}

	/**
	 * Logs into the chat server with the account id and password. On success it marks the app as
	 * logged into chat, loads groups and conversations, and applies the user's sound and vibrate
	 * settings stored for that uid. Empty credentials skip the login and only log a line.
	 */
	private void loginEMChat(final String account, final String pwd, final String nickName) {

		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {

			LogUtil.i(TAG, "登录到聊天服务器");
			// 调用sdk登陆方法登陆聊天服务器
			EMChatManager.getInstance().login(account, pwd, new EMCallBack() {

				@Override
				public void onSuccess() {
					LogUtil.i(TAG, "登录到聊天服务器成功");
					// The setEMLogin flag set here is what stops onResume from logging in again.
					EMChatManager.getInstance().updateCurrentUserNick(nickName);
					YKApplication.getInstance().setEMLogin(true);
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();

					String uid = YKApplication.getInstance().getUserInfo().data.id;
					EMChatOptions options = EMChatManager.getInstance().getChatOptions();

					options.setNotifyBySoundAndVibrate(YKApplication.getInstance().isChatNotifcationOpend(uid));
					options.setNoticedByVibrate(YKApplication.getInstance().isChatVibrateNotifOpend(uid));
					options.setNoticeBySound(YKApplication.getInstance().isChatRingNotifOpend(uid));

					// Tapping a chat notification opens PrivateChatActivity for the sender, built
					// from the message's avatar and nick attributes. The nick falls back to a
					// placeholder when it is missing.
					options.setOnNotificationClickListener(new OnNotificationClickListener() {

						@Override
						public Intent onNotificationClick(EMMessage emMessage) {

							LogUtil.i(TAG, emMessage.toString());
							Intent intentOnChat = new Intent(getApplicationContext(), PrivateChatActivity.class);
							String avatar = emMessage.getStringAttribute("avatar", "");
							String nickName = emMessage.getStringAttribute("nick", "未知");
							SimpleUser fromUser = new SimpleUser();
							fromUser.id=emMessage.getFrom();
							fromUser.avatar=avatar;
							fromUser.name=nickName;
							intentOnChat.putExtra("SimpleUser", fromUser);
							return intentOnChat;
						}
					});

				}

				@Override
				public void onProgress(int progress, String status) {

				}

				// A failed login is only logged. isEMLogin stays false, so the next onResume tries
				// again.
				@Override
				public void onError(int code, final String message) {
					LogUtil.e(TAG, "登录到聊天服务器失败" + message);

				}
			});
		} else {

			LogUtil.e(TAG, "用户名或者密码为空,无法登录聊天服务器!!!");
		}
	}

	/**
	 * setIntent makes later getIntent calls return this new intent. A push Type extra is then
	 * dispatched the same way as at launch.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (intent != null) {
			if (intent.getExtras() != null) {
				if (intent.getExtras().containsKey("Type")) {
					receiverPushToJump(intent);
				}
			}
		}

	}

	/**
	 * Maps a push Type to a screen. A missing Type reads as -3, which matches no case, so nothing
	 * happens. Codes -2, 3, 4 and 16 go through queryProductionDetail, and 1, 9 and 10 through
	 * queryHuatiProductionDetail. 5 and 6 open an answer, and 7, 8 and 11 open the notice list. 12
	 * to 15 open web pages, 18 and 21 open the teacher list, and 19 and 20 switch to
	 * OrginazationFragment.
	 */
	private void receiverPushToJump(Intent intent) {
		int type = intent.getIntExtra("Type", -3);
		String objId = intent.getStringExtra("Obj_ID");
		String content = intent.getStringExtra("Title");
		String pic = intent.getStringExtra("Pic");
		// The share image URL is built for every type, even the ones that ignore it. It joins the
		// host, the Pic path and a suffix chosen from the screen's picture width.
		int PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x;
		String imageUrl = YKConstance.QiNiu.HOST + pic + YKConstance.QiNiu.getUrlByPicWidth(PIC_WIDTH);
		switch (type) {
		case -2:
			queryProductionDetail(objId);
			break;
		case -1:// 我的模考

			showSelfMockTest();
			break;
		case 0:// 系统消息
			showSystemMessage();
			break;
		case 1:
			queryHuatiProductionDetail(objId);
			// 别人回复了你的话题
			break;
		case 3://
			queryProductionDetail(objId);
			// 有人获赞你的产品
			break;
		case 4:
			queryProductionDetail(objId); // 精选作品
			break;
		case 5://
			showAnswerDetailActivity(objId);
			// 收到了回答
			break;
		case 6:// 精选问答
			showAnswerDetailActivity(objId);
			break;
		case 7:// comment 通知
			showNotifMessage();
			break;
		case 8:// invite 通知
			showNotifMessage();
			break;
		case 9:// 跳转话题
			queryHuatiProductionDetail(objId);
			break;
		case 10:// 精选话题
			queryHuatiProductionDetail(objId);
			break;
		case 11:// order 通知
			showNotifMessage();
			break;
		case 12:// 艺圈新闻
			showArtistNewsActivity(objId, content, imageUrl);
			break;
		case 13:// 一日研学
			showDayStudyActivity(objId, content, imageUrl);
			break;
		case 14:// 考学指南
			showApplyingGuideActivity(objId, content, imageUrl);
			break;
		case 15:// 艺考成绩查询
			showScoreCheckActivity(objId, content, imageUrl);
			break;
		case 16:
			queryProductionDetail(objId);
			break;
		case 17:// 跳转订单管理
			showOrderListActivity();
			break;
		case 18:// 学校展示学校老师
			showOrgnizationTeacherList();
			break;
		case 19:// 跳转我的主页
			showOrginazationFragment();
			break;
		case 20:// 跳转个人主页
			showOrginazationFragment();
			break;
		case 21:// 跳转老师展示学校老师
			showOrgnizationTeacherList();
			break;
		}
	}

	/**
	 * Opens the teacher list for the logged-in user's own id, with IsSelf set.
	 */
	private void showOrgnizationTeacherList() {
		String vuid = YKApplication.getInstance().getUserInfo().data.id;
		startActivity(new Intent(this, OrginazationTeacherActivity.class).putExtra("IsSelf", true).putExtra("Vuid", vuid).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showOrderListActivity() {
		startActivity(new Intent(this, OrderStudentListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showSelfMockTest() {
		startActivity(new Intent(this, MyMockTestPhotoActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Shows a loading dialog and fetches the item. On code "0" it opens SingleHuatiDetailActivity
	 * with the parsed bean; any other code shows the server's msg as a toast. The dialog is closed
	 * on both the success and the failure path.
	 */
	private void queryHuatiProductionDetail(String productionId) {
		CommonUtils.UIHelp.showLoadingDialog(this, getString(R.string.loading), true);
		YKRequesetApi.queryHuatiProductionDetail(productionId, new RequestCallback(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				Gson gson = new Gson();
				SingleHuatiDetailActivity.HuatiDetailBean bean = gson.fromJson(content, SingleHuatiDetailActivity.HuatiDetailBean.class);
				if (bean != null) {
					if ("0".equals(bean.code)) {
						showHuatiDetail(bean);
					} else {
						CommonUtils.UIHelp.showShortToast(bean.msg);
					}
				} else {
					LogUtil.e(TAG, content);
				}
				CommonUtils.UIHelp.closeLoadingDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {

				super.onFailure(error, content);
				LogUtil.e(TAG, content);
				CommonUtils.UIHelp.closeLoadingDialog();
			}
		});
	}

	private void showHuatiDetail(SingleHuatiDetailActivity.HuatiDetailBean bean) {
		startActivity(new Intent(this, SingleHuatiDetailActivity.class).putExtra("HuatiDetailBean", bean).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showSystemMessage() {
		startActivity(new Intent(this, SystemMessageDetailActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showAnswerDetailActivity(String id) {
		startActivity(new Intent(getBaseContext(), TeacherAnswerDetailActivity.class).putExtra("AnswerId", id).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * The four web-page openers differ only in URL template and title. The id fills the template
	 * through String.format, and the push Title text becomes the share content.
	 */
	private void showArtistNewsActivity(String id, String content, String imageUrl) {
		startActivity(new Intent(this, WebSetContentActivty.class)
				.putExtra("WebSet", String.format(BannerCardListActivity.newsUrl, id))
				.putExtra("Title", getString(R.string.artist_news))
				.putExtra("ImageUrl", imageUrl)
				.putExtra("ShareContent", content)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showDayStudyActivity(String id, String content, String imageUrl) {
		startActivity(new Intent(this, WebSetContentActivty.class)
				.putExtra("WebSet", String.format(BannerCardListActivity.studyUrl, id))
				.putExtra("Title", getString(R.string.study_one_day))
				.putExtra("ImageUrl", imageUrl)
				.putExtra("ShareContent", content)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showApplyingGuideActivity(String id, String content, String imageUrl) {
		startActivity(new Intent(this, WebSetContentActivty.class)
				.putExtra("WebSet", String.format(BannerCardListActivity.guideUrl, id))
				.putExtra("Title", getString(R.string.applying_guide))
				.putExtra("ImageUrl", imageUrl)
				.putExtra("ShareContent", content)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showScoreCheckActivity(String id, String content, String imageUrl) {
		startActivity(new Intent(this, WebSetContentActivty.class)
				.putExtra("WebSet", String.format(ScoreSearchActivity.scoreUrl, id))
				.putExtra("Title", getString(R.string.score_check))
				.putExtra("ImageUrl", imageUrl)
				.putExtra("ShareContent", content)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Opens MessageDetailActivity with MessageType 3 and a notice title; push types 7, 8 and 11
	 * all land here.
	 */
	private void showNotifMessage() {
		startActivity(new Intent(this, MessageDetailActivity.class)
				.putExtra("MessageType", 3)
				.putExtra("MessageTitle", "通知")
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Sends the current download progress together with the total size from the update response;
	 * the progress dialog listens on PROGRESS_ACTION.
	 */
	private void updataProgressDialog(int progress) {
		sendBroadcast(new Intent(PROGRESS_ACTION).putExtra("Progress", progress).putExtra("Total", total));
	}

	/**
	 * Passes PROGRESS_ACTION so the dialog knows which broadcast to listen for.
	 */
	private void showProgressDialog() {
		startActivityForResult(new Intent(this, StickyProgressDialog.class).putExtra("ProgressAction", PROGRESS_ACTION).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 18);
	}

	/**
	 * Syncs feedback, then sets the update agent to work on any network, without an automatic
	 * popup and with delta updates. It routes download events into the progress dialog broadcasts
	 * and starts the check; the result arrives in onUpdateReturned.
	 */
	private void umCheckAppVersion() {
		FeedbackAgent mAgent = new FeedbackAgent(MainActivity.this);
		mAgent.sync();
		mAgent.removeWelcomeInfo();
		FeedbackPush.getInstance(MainActivity.this).init(false);

		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setDeltaUpdate(true);
		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {

			@Override
			public void OnDownloadUpdate(int progress) {
				updataProgressDialog(progress);
			}

			@Override
			public void OnDownloadStart() {
				showProgressDialog();
			}

			@Override
			public void OnDownloadEnd(int result, String file) {
				sendBroadcast(new Intent(PROGRESS_ACTION).putExtra("ProgressStatu", 1));
			}

		});
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// The response is stored whatever the status, so a later OK from the version
				// dialog downloads the most recent result.
				MainActivity.this.response = updateInfo;
				switch (updateStatus) {
				// Status 0 is the only case acted on. For example, a target_size of "2048000"
				// gives total 2048000, and an empty one gives 0. The dialog is skipped when the
				// user has chosen to ignore this version.
				case 0: // has update
					total = TextUtils.isEmpty(updateInfo.target_size) ? 0 : Integer.parseInt(updateInfo.target_size);

					if (!UmengUpdateAgent.isIgnore(getBaseContext(), updateInfo)) {
						showVersionDialog(updateInfo);
					}
					break;
				}
				// Closes any loading dialog, whatever the status.
				CommonUtils.UIHelp.closeLoadingDialog();
			}
		});
		UmengUpdateAgent.update(getApplicationContext());
	}

	/**
	 * Request code 1 comes back to onActivityResult, where OK starts the download.
	 */
	private void showVersionDialog(UpdateResponse updateInfo) {
		startActivityForResult(new Intent(this, CommentDialogActivity.class).putExtra("TaskCode", CommentDialogActivity.VERSION_UPDATA_TASK).putExtra("VersionBean", updateInfo), 1);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking started here is ended in onPause under the same title.
		String title = getPageTitle(mCurrentTag);
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		if (YKApplication.getInstance().isLogin()) {
			checkFeedBack();
			UserInfo userInfo = YKApplication.getInstance().getUserInfo();
			// itr 1 and 2 count as teachers: the work tab is shown and the publish button becomes
			// invisible but keeps its space. itr 0 users and logged-out users get the publish
			// button and no work tab.
			isTeacher = userInfo.data.itr == 1 || userInfo.data.itr == 2;
			if (isTeacher) {
				LogUtil.i(TAG, "老师登录");
				mWorkViewP.setVisibility(View.VISIBLE);
				mPublishBtn.setVisibility(View.INVISIBLE);
			} else {
				mPublishBtn.setVisibility(View.VISIBLE);
				mWorkViewP.setVisibility(View.GONE);

			}
		} else {
			mPublishBtn.setVisibility(View.VISIBLE);
			mWorkViewP.setVisibility(View.GONE);
			isTeacher = false;
		}
		if (YKApplication.getInstance().isLogin()) {
			final UserInfo info = YKApplication.getInstance().getUserInfo();
			// Chat login happens once per app session. When the user is already logged in, only
			// the notification click handler from loginEMChat is installed again.
			if (!YKApplication.getInstance().isEMLogin()) {
				loginEMChat(info.data.id, info.data.pwd, info.data.name);
			}else{
				EMChatOptions options = EMChatManager.getInstance().getChatOptions();
				options.setOnNotificationClickListener(new OnNotificationClickListener() {

					@Override
					public Intent onNotificationClick(EMMessage emMessage) {

						LogUtil.i(TAG, emMessage.toString());
						
						Intent intentOnChat = new Intent(getApplicationContext(), PrivateChatActivity.class);
						String avatar = emMessage.getStringAttribute("avatar", "");
						String nickName = emMessage.getStringAttribute("nick", "未知");
						SimpleUser fromUser = new SimpleUser();
						fromUser.id=emMessage.getFrom();
						fromUser.avatar=avatar;
						fromUser.name=nickName;
						intentOnChat.putExtra("SimpleUser", fromUser);
						return intentOnChat;
					}
				});
			}
			// If the self tab is selected, the matching profile fragment is put in:
			// TeacherFragment for itr 1, OrginazationFragment for 2 and SelfFragment for 0. Any
			// other value leaves it unchanged.
			if (currentPosition == SELF) {
				if (info.data.itr == 1) {
					showSelfTeacherFragment();
				} else if (info.data.itr == 2) {
					showOrginazationFragment();
				} else if (info.data.itr == 0) {
					showSelfFragment();

				}
			}
		} else {
			// After a logout, a role-specific profile fragment is replaced by SelfFragment, and
			// the tab bar goes back to the logged-out layout.
			if ("TeacherFragment".equals(mCurrentTag) || "OrginazationFragment".equals(mCurrentTag)) {
				showSelfFragment();
				mWorkViewP.setVisibility(View.GONE);
				mPublishBtn.setVisibility(View.VISIBLE);
			}
		}
		// Badge dots are refreshed from the server when the user is logged in and cleared
		// otherwise.
		if (YKApplication.getInstance().isLogin()) {
			queryNewMessageInfo();
		} else {
			resetNewMessagePoint();
		}
		// Location is refreshed on every resume.
		initLocation();
	}

	/**
	 * Clears the badge dots that updataMessage can turn on.
	 */
	private void resetNewMessagePoint() {
		hideNewMessageView(MainActivity.COMMENT);
		hideNewMessageView(MainActivity.MESSAGE);
		hideNewMessageView(MainActivity.WORK);
	}

	/**
	 * Ends the page tracking that onResume or showFragment started, under the same title.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		String title = getPageTitle(mCurrentTag);
		LogUtil.i(TAG, title + "onPause");
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	/**
	 * Maps a fragment tag to an analytics page name. KaoPingFragment reports its own current
	 * sub-tag, and tags not listed here, such as ArtistStudyFragment or ArtistPlaceFragment, give
	 * an empty title.
	 */
	private String getPageTitle(String tag) {
		String title = "";
		if ("KaoPingFragment".equals(tag)) {
			title = ((KaoPingFragment) mKaoPingFragment).getCurrTag();
		} else if ("DiscoverFragment".equals(tag)) {
			title = getString(R.string.discover);
		} else if ("MessageActivity".equals(tag)) {
			title = getString(R.string.message);
		} else if ("SelfFragment".equals(tag)) {
			title = getString(R.string.self);
		} else if ("WorkPlatFragment".equals(tag)) {
			title = getString(R.string.work_plat);
		} else if ("TeacherFragment".equals(tag)) {
			title = getString(R.string.teacher_center);
		}
		return title;
	}

	/**
	 * Creates all the fragments and shows KaoPingFragment first. Here only itr 1 gets the work
	 * tab; the onResume that follows applies the wider rule of itr 1 or 2.
	 */
	private void initData() {
		mKaoPingFragment = new KaoPingFragment();
		mWorkPlatFragment = new WorkPlatFragment();
		mDiscoverFragment = new ArtistStudyFragment();
		mSelfFragment = new SelfFragment();
		mTeacherFragment = new TeacherFragment();
		mOrginazationFragment = new OrginazationFragment();
		mArtistPlaceFragment = new ArtistPlaceFragment();
		mArtistStudyFragment = new ArtistStudyFragment();
		clearItemStatu();
		setInSelected(COMMENT);
		showFragment(mKaoPingFragment, "KaoPingFragment");
		if (YKApplication.getInstance().isLogin()) {
			boolean teacher = false;
			teacher = YKApplication.getInstance().getUserInfo().data.itr == 1 ? true : false;
			if (teacher) {
				LogUtil.i(TAG, "老师登录");
				mWorkViewP.setVisibility(View.VISIBLE);
				mPublishBtn.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Registers five receivers and the chat connection listener. onDestroy releases each of them,
	 * so any receiver added here needs a matching unregister there.
	 */
	private void initBroadReceiver() {

		// DownloadManager
		mDownloadReceiver = new DownloadTaskReceiver();
		IntentFilter downloadFilter = new IntentFilter();
		downloadFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		LogUtil.i(TAG, "注册下载广播监听");
		registerReceiver(mDownloadReceiver, new IntentFilter(downloadFilter));

		messageReceiver = new NewMessageReceiver();
		LogUtil.i(TAG, "注册消息广播监听");
		registerReceiver(messageReceiver, new IntentFilter("com.elrovo.artist.NewMessageAction"));

		taskBoxReceiver = new TaskBoxBroaddReceiver();
		LogUtil.i(TAG, "注册任务盒子广播监听");
		registerReceiver(taskBoxReceiver, new IntentFilter("com.elrovo.artist.TaskBoxAction"));

		mPublishTaskReceiver = new PublishTaskReceiver();
		IntentFilter publishFilter = new IntentFilter();
		publishFilter.addAction("com.elrovo.artist.PublishStatuChanged");
		publishFilter.addAction(DO_PUBLISH_ACTION);
		LogUtil.i(TAG, "注册发布广播监听");
		registerReceiver(mPublishTaskReceiver, publishFilter);
		
		newEMMessageReceiver = new NewEMMessageReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority 3 places this receiver ahead of lower-priority receivers for the ordered chat
		// broadcast; its abortBroadcast call then stops them from getting it.
		intentFilter.setPriority(3);
		LogUtil.i(TAG, "注册新私信广播监听");
		registerReceiver(newEMMessageReceiver, intentFilter);
		
		LogUtil.i(TAG, "注册环信连接播监听");
		mEMConnectListener = new EMConnectListener();
		EMChatManager.getInstance().addConnectionListener(mEMConnectListener);
		// Called after the chat receiver and connection listener are registered, so the chat SDK
		// is marked ready only once they are in place.
		EMChat.getInstance().setAppInited();
		
	}

	/**
	 * Unregisters everything initBroadReceiver registered and clears the lists and photo data
	 * cached in the application.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mDownloadReceiver);
		unregisterReceiver(messageReceiver);
		unregisterReceiver(taskBoxReceiver);
		unregisterReceiver(mPublishTaskReceiver);
		unregisterReceiver(newEMMessageReceiver);
		EMChatManager.getInstance().removeConnectionListener(mEMConnectListener);
		YKApplication.getInstance().setCommentPhotoListData(null);
		YKApplication.getInstance().setSelfPhoto(null);
		YKApplication.getInstance().setTrophyListData(null);
	}

	/**
	 * On low memory, starts this activity again with CLEAR_TOP, which finishes any activities
	 * above it in the task.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Shows a dot for one badge category. COMMENT marks the tab and also calls the fragment's own
	 * showNewMessagePoint. MESSAGE hides both the self and work dots, then shows the self dot for
	 * itr 0 and the work dot for anyone else. WORK shows the work dot only for logged-in users
	 * whose itr is not 0.
	 */
	private void showRedPoint(int tag) {
		switch (tag) {
		case COMMENT:
			mCommentPointView.setVisibility(View.VISIBLE);
			((KaoPingFragment) mKaoPingFragment).showNewMessagePoint();
			break;
		case MESSAGE:
			UserInfo userInfo = YKApplication.getInstance().getUserInfo();
			mWorkPointView.setVisibility(View.GONE);
			mUserPointView.setVisibility(View.GONE);
			if (userInfo.data.itr == 0) {
				mUserPointView.setVisibility(View.VISIBLE);
			} else {
				mWorkPointView.setVisibility(View.VISIBLE);
			}
			break;
		case WORK:
			if (YKApplication.getInstance().isLogin() && YKApplication.getInstance().getUserInfo().data.itr != 0) {
				mWorkPointView.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * Hides a dot by tab position. MESSAGE mirrors showRedPoint: it hides the self dot for itr 0
	 * and the work dot otherwise, reading the stored user info to decide.
	 */
	public void hideNewMessageView(int index) {
		switch (index) {
		case COMMENT:
			mCommentPointView.setVisibility(View.GONE);
			break;
		case DISCOVER:
			mDiscoverPointView.setVisibility(View.GONE);
			break;
		case MESSAGE:
			UserInfo userInfo = YKApplication.getInstance().getUserInfo();
			if (userInfo.data.itr == 0) {
				mUserPointView.setVisibility(View.GONE);
			} else {
				mWorkPointView.setVisibility(View.GONE);
			}
			break;
		case SELF:
			mUserPointView.setVisibility(View.GONE);
			break;
		case WORK:
			mWorkPointView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Creates the feedback agent on first use and syncs it on each resume of a logged-in user.
	 */
	private void checkFeedBack() {
		if (mAgent == null) {
			mAgent = new FeedbackAgent(this);
		}
		mAgent.sync();
	}


	/**
	 * Fetches the badge counts and passes them to updataMessage; a failure gets only
	 * RequestCallback's default handling.
	 */
	private void queryNewMessageInfo() {
		YKRequesetApi.updataNewMessage(new RequestCallback(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, "updataNewMessage:" + content);
				Gson gson = new Gson();
				mMessageBean = gson.fromJson(content, BaseBean.class);
				if (mMessageBean != null) {
					updataMessage(mMessageBean.badge);
				}
			}
		});

	}

	/**
	 * Each positive counter shows or hides one dot, and a counter of 0 leaves the dots as they
	 * are. Example: for a logged-in itr 0 user with review 2 and order 1, the comment dot is
	 * shown, and the order count hides the work dot because that branch needs itr other than 0.
	 */
	private void updataMessage(BaseBean.Badge badge) {
		if (badge != null) {
			UserInfo loginUser = YKApplication.getInstance().getUserInfo();
			boolean isLogin = YKApplication.getInstance().isLogin();
			if (badge.msg0 > 0) {
				if (isLogin) {
					showRedPoint(MESSAGE);
				} else {
					hideNewMessageView(MESSAGE);
				}
			}
			if (badge.msg1 > 0) {
				if (isLogin) {
					showRedPoint(MESSAGE);
				} else {
					hideNewMessageView(MESSAGE);
				}
			}
			if (badge.msg2 > 0) {
				if (isLogin && loginUser.data.itr == 0) {
					showRedPoint(MESSAGE);
				} else {
					hideNewMessageView(COMMENT);
				}
			}
			if (badge.review > 0) {
				if (isLogin && loginUser.data.itr == 0) {
					showRedPoint(COMMENT);
				} else {
					hideNewMessageView(COMMENT);
				}
			}
			if (badge.msg3 > 0) {
				if (isLogin) {
					showRedPoint(MESSAGE);
				} else {
					hideNewMessageView(MESSAGE);
				}
			}
			if (badge.adopt > 0) {
				if (isLogin && loginUser.data.itr != 0) {
					showRedPoint(WORK);
				} else {
					hideNewMessageView(WORK);
				}
			}
			if (badge.invite > 0) {
				if (isLogin && loginUser.data.itr != 0) {
					showRedPoint(WORK);
				} else {
					hideNewMessageView(WORK);
				}
			}
			if (badge.ask > 0) {
				if (isLogin && loginUser.data.itr != 0) {
					showRedPoint(WORK);
				} else {
					hideNewMessageView(WORK);
				}
			}
			if (badge.order > 0) {
				if (isLogin && loginUser.data.itr != 0) {
					showRedPoint(WORK);
				} else {
					hideNewMessageView(WORK);
				}
			}
		}
	}

	private NewMessageReceiver messageReceiver;
	private TaskBoxBroaddReceiver taskBoxReceiver;

	private PublishTaskReceiver mPublishTaskReceiver;

	private NewEMMessageReceiver newEMMessageReceiver;

	private EMConnectListener mEMConnectListener;

	/**
	 * Looked up lazily by DownloadTaskReceiver on the first completed download.
	 */
	DownloadManager dm = null;

	private DownloadTaskReceiver mDownloadReceiver;

	/**
	 * Created on the main thread, so anything posted through it runs on the UI thread; upload
	 * callbacks and toast helpers rely on this.
	 */
	private Handler mHandler;

	private void initViews() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message what 0 with a String obj shows a short toast.
				if (msg.what == 0) {
					String message = (String) msg.obj;
					CommonUtils.UIHelp.showShortToast(message);
				}
			}
		};
		mGuideTextViews = new ArrayList<TextView>();
		// The fragment manager has to be set before initData calls showFragment.
		manager = getSupportFragmentManager();
		findViews();
		MyOnClickListener l = new MyOnClickListener();
		mCommentViewP.setOnClickListener(l);
		mHuatiViewP.setOnClickListener(l);
		mMessageViewP.setOnClickListener(l);
		mSelfViewP.setOnClickListener(l);
		mWorkViewP.setOnClickListener(l);
		mGuideTextViews.add(mCommentTextView);
		mGuideTextViews.add(mPlazaTextView);
		mGuideTextViews.add(mMessageTextView);
		mGuideTextViews.add(mUserTextView);
		mGuideTextViews.add(mWorkTextView);
		// Highlights the comment tab at start-up.
		setInSelected(0);

	}


	/**
	 * Uses the stored location when it has two parts and both are above zero; for example a stored
	 * "30.5","114.3" is used as is and the method returns early. Otherwise it asks the best
	 * enabled provider for its last fix, falls back to the stored pair if there is none, and saves
	 * the result. With no enabled provider, nothing changes and nothing is saved.
	 */
	private void initLocation() {
		String[] loca = YKApplication.getInstance().getLastLocation();
		if (loca != null && loca.length == 2) {
			double mLat = Double.parseDouble(loca[0]);
			double mLon = Double.parseDouble(loca[1]);
			if (mLat > 0 && mLon > 0) {
				lat = mLat;
				lon = mLon;
				return;
			}
		}
		LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		String provider = mLocationManager.getBestProvider(criteria, true);
		if (!TextUtils.isEmpty(provider)) {
			Location location = mLocationManager.getLastKnownLocation(provider);
			if (location != null) {
				lat = location.getLatitude();
				lon = location.getLongitude();
			} else {
				LogUtil.e(TAG, "获取地理位置失败");
				String[] localPosi = YKApplication.getInstance().getLastLocation();
				if (localPosi != null) {
					lat = Double.parseDouble(localPosi[0]);
					lon = Double.parseDouble(localPosi[1]);
				}
			}
			YKApplication.getInstance().setLastLocation(String.valueOf(lat), String.valueOf(lon));
			LogUtil.i(TAG, "当前地理位置:LAT=" + lat + ";LON=" + lon);
		}
	}

	/**
	 * Opens the comment detail screen for the fetched photo data.
	 */
	private void showPhotoCommentDetail(PublicDetailBean.PhotoData data) {
		startActivityForResult(new Intent(this, PulbicCommentDetailActivity.class).putExtra("PhotoData", data)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 56);

	}

	/**
	 * Unlike the Huati query, this one first checks the response headers for JSON and catches
	 * parse errors, so a non-JSON or malformed body only gets logged. The loading dialog is closed
	 * on every success path.
	 */
	private void queryProductionDetail(String productionId) {
		CommonUtils.UIHelp.showLoadingDialog(this, getString(R.string.loading), true);
		YKRequesetApi.queryProductionDetail(productionId, new RequestCallback(this) {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
				CommonUtils.UIHelp.closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				try {
					if (YKRequesetApi.isJsonResult(headers)) {
						Gson gson = new Gson();
						MessageDetailActivity.ProductionBean bean = gson.fromJson(content, MessageDetailActivity.ProductionBean.class);
						if (bean != null) {
							if ("0".equals(bean.code)) {
								showPhotoCommentDetail(bean.data);
							} else {
								CommonUtils.UIHelp.showShortToast(bean.msg);
							}
						} else {
							LogUtil.e(TAG, content);
						}

					} else {
						LogUtil.e(TAG, content);
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				CommonUtils.UIHelp.closeLoadingDialog();
			}
		});

	}

	/**
	 * Binds the views and gives each tab container its position as a tag, matching COMMENT through
	 * WORK.
	 */
	private void findViews() {
		mContentLayout = findViewById(R.id.content);
		mCommentView = (ImageView) findViewById(R.id.point_icon_iv);
		mCommentPointView = findViewById(R.id.comment_red_point_iv);

		mDiscoverView = (ImageView) findViewById(R.id.discover_icon_iv);
		mDiscoverPointView = findViewById(R.id.plaza_red_point_iv);

		mMesageView = (ImageView) findViewById(R.id.message_icon_iv);
		mPlacePointView = findViewById(R.id.place_red_point_iv);

		mUserView = (ImageView) findViewById(R.id.user_icon_iv);
		mUserPointView = findViewById(R.id.user_red_point_iv);

		mWorkView = (ImageView) findViewById(R.id.work_icon_iv);
		mWorkPointView = findViewById(R.id.work_red_point_iv);
		mProductionUploadPB = (ProgressBar) findViewById(R.id.production_upload_pb);
		mCommentViewP = findViewById(R.id.request_comment_view);
		mHuatiViewP = findViewById(R.id.main_discover_view);
		mMessageViewP = findViewById(R.id.message_view);
		mSelfViewP = findViewById(R.id.self_view);
		mWorkViewP = findViewById(R.id.main_work_view);
		mCommentViewP.setTag(0);
		mHuatiViewP.setTag(1);
		mMessageViewP.setTag(2);
		mSelfViewP.setTag(3);
		mWorkViewP.setTag(4);
		mPublishBtn = (ImageButton) findViewById(R.id.publish_btn);
		// For itr 1, opens WorkPlatFragment in place and highlights the button. Other logged-in
		// users pick an image to publish, and logged-out users get the login prompt.
		mPublishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfo userInfo = YKApplication.getInstance().getUserInfo();
				if (YKApplication.getInstance().isLogin() && userInfo != null) {
					if (userInfo.data.itr == 1) {
						clearItemStatu();
						mPublishBtn.setSelected(true);
						showFragment(mWorkPlatFragment, "WorkPlatFragment");
					} else {
						showImageSelectType(SELECT_COMMENT_PHOTO);
					}
				} else {
					showLoginDialog();
				}
			}
		});

		mCommentTextView = (TextView) findViewById(R.id.comment_text_tv);
		mPlazaTextView = (TextView) findViewById(R.id.plaza_text_tv);
		mMessageTextView = (TextView) findViewById(R.id.message_text_tv);
		mUserTextView = (TextView) findViewById(R.id.user_text_tv);
		mWorkTextView = (TextView) findViewById(R.id.work_text_tv);
	}

	/**
	 * Set by the first back press and cleared again 2 seconds later through mHandler.
	 */
	boolean isExit = false;

	/**
	 * Double back to exit: the first press shows a hint and consumes the key, and a second press
	 * within 2000 ms exits the app. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				CommonUtils.UIHelp.showShortToast("再次点击退出应用");
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
				handled = true;
			} else {
				YKApplication.getInstance().exitApp();
			}

		}
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Request code 5 comes back to onActivityResult, where OK opens EditUserInfoActivity.
	 */
	private void showUpdateRoleDialog() {

		startActivityForResult(
				new Intent(this, YKDialogActivity.class).putExtra("TaskCode", YKDialogActivity.UPATE_USER_ROLE).putExtra("TaskMessage", "亲爱的用户,您还没有填写身份信息,现在就去完善吧 :)")
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 5);
	}

	/**
	 * These public helpers each pair setInSelected with showFragment so the tab highlight and the
	 * fragment stay in step; the three profile variants all highlight the self tab.
	 */
	public void showSelfTeacherFragment() {
		setInSelected(SELF);
		showFragment(mTeacherFragment, "TeacherFragment");
	}

	public void showKaoPingFragment() {

		setInSelected(COMMENT);
		showFragment(mKaoPingFragment, "KaoPingFragment");
	}

	public void showSelfFragment() {
		setInSelected(SELF);
		showFragment(mSelfFragment, "SelfFragment");
	}
	
	public void showOrginazationFragment() {
		setInSelected(SELF);
		showFragment(mOrginazationFragment, "OrginazationFragment");
	}


	/**
	 * Swaps the visible fragment. Nothing happens for a null fragment or when the tag is already
	 * current. The old fragment is hidden, and the new one is shown if already added or added to
	 * R.id.content under its tag. commitAllowingStateLoss lets this run from receivers and results
	 * after the state has been saved. Analytics page end and start bracket the swap.
	 */
	public void showFragment(Fragment mFragment, String tag) {
		if (mFragment != null && !tag.equals(mCurrentTag)) {
			if (!TextUtils.isEmpty(mCurrentTag)) {
				String title = getPageTitle(mCurrentTag);
				LogUtil.i(TAG, title + "onPause()");
				MobclickAgent.onPageEnd(title);
			}
			MobclickAgent.onPause(this);
			// Must be looked up before mCurrentTag is overwritten just below.
			Fragment mCurrFragment = manager.findFragmentByTag(mCurrentTag);
			LogUtil.i(TAG, "CurrentFragment=" + (mCurrFragment == null ? "null" : mCurrentTag));
			mCurrentTag = tag;
			if (mFragment.isAdded()) {
				if (mCurrFragment == null) {
					manager.beginTransaction().show(mFragment).commitAllowingStateLoss();
				} else {
					manager.beginTransaction().hide(mCurrFragment).show(mFragment).commitAllowingStateLoss();
				}
			} else {
				if (mCurrFragment == null) {

					manager.beginTransaction().add(R.id.content, mFragment, tag).commitAllowingStateLoss();
				} else {
					manager.beginTransaction().hide(mCurrFragment).add(R.id.content, mFragment, tag)
							.commitAllowingStateLoss();
				}

			}
			String title = getPageTitle(mCurrentTag);
			LogUtil.i(TAG, title + "onResume");
			MobclickAgent.onPageStart(title);
			MobclickAgent.onResume(this);
		}
	}

	/**
	 * Normal and selected tab icons, loaded once by initDrawables.
	 */
	private Drawable mCommentN, mCommentS, mArtistStudyN, mArtistStudyS, mArtistPlaceN, mArtistPlaceS, mWorkN, mWorkS,
			mSelfN, mSelfS;

	/**
	 * 0 means the colour has not been loaded yet.
	 */
	private int mSelectedColor = 0, mNormalColor = 0;

	private Drawable getImageDrawable(int resId) {
		return getResources().getDrawable(resId);
	}

	/**
	 * Loads colours and icons only while they are unset, so repeated tab changes reuse the same
	 * objects.
	 */
	private void initDrawables() {
		mSelectedColor = mSelectedColor == 0 ? getResources().getColor(R.color.main_tab_selected_color) : mSelectedColor;
		mNormalColor = mNormalColor == 0 ? getResources().getColor(R.color.gray_text_color2) : mNormalColor;

		mCommentN = mCommentN == null ? getImageDrawable(R.drawable.main_comment_n) : mCommentN;
		mCommentS = mCommentS == null ? getImageDrawable(R.drawable.main_comment_s) : mCommentS;

		mArtistStudyN = mArtistStudyN == null ? getImageDrawable(R.drawable.main_study_icon_n) : mArtistStudyN;
		mArtistStudyS = mArtistStudyS == null ? getImageDrawable(R.drawable.main_study_icon_s) : mArtistStudyS;

		mArtistPlaceN = mArtistPlaceN == null ? getImageDrawable(R.drawable.main_place_icon_n) : mArtistPlaceN;
		mArtistPlaceS = mArtistPlaceS == null ? getImageDrawable(R.drawable.main_place_icon_s) : mArtistPlaceS;

		mSelfN = mSelfN == null ? getImageDrawable(R.drawable.main_self_n) : mSelfN;
		mSelfS = mSelfS == null ? getImageDrawable(R.drawable.main_self_s) : mSelfS;

		mWorkN = mWorkN == null ? getImageDrawable(R.drawable.main_work_plamt_n) : mWorkN;
		mWorkS = mWorkS == null ? getImageDrawable(R.drawable.main_work_plamt_s) : mWorkS;
	}

	/**
	 * Resets every tab icon and label to its normal state.
	 */
	private void clearItemStatu() {
		mCommentView.setImageDrawable(mCommentN);
		mDiscoverView.setImageDrawable(mArtistStudyN);
		mMesageView.setImageDrawable(mArtistPlaceN);
		mWorkView.setImageDrawable(mWorkN);
		mUserView.setImageDrawable(mSelfN);

		for (TextView tv : mGuideTextViews) {
			tv.setTextColor(mNormalColor);
		}

	}

	/**
	 * Static, so it outlives a recreated activity within the same process; onResume checks it to
	 * refresh the self tab.
	 */
	private static int currentPosition = 0;

	/**
	 * Highlights one tab and records it as current; discover, self and work also clear their own
	 * dot. It does not change the fragment, so callers follow it with showFragment.
	 */
	private void setInSelected(int position) {
		initDrawables();
		clearItemStatu();
		currentPosition = position;
		switch (position) {
		case COMMENT:

			mCommentTextView.setTextColor(mSelectedColor);

			mCommentView.setImageDrawable(mCommentS);

			break;
		case DISCOVER:
			mPlazaTextView.setTextColor(mSelectedColor);

			mDiscoverView.setImageDrawable(mArtistStudyS);

			hideNewMessageView(DISCOVER);
			break;
		case MESSAGE:
			mMessageTextView.setTextColor(mSelectedColor);

			mMesageView.setImageDrawable(mArtistPlaceS);

			break;
		case SELF:
			mUserTextView.setTextColor(mSelectedColor);
			mUserView.setImageDrawable(mSelfS);
			hideNewMessageView(SELF);
			break;
		case WORK:

			mWorkTextView.setTextColor(mSelectedColor);
			mWorkView.setImageDrawable(mWorkS);
			hideNewMessageView(WORK);
			break;

		}
	}

	private FragmentManager manager;
	/**
	 * Says which flow the image editor result belongs to; set by showImageSelectType.
	 */
	private int mSelectImageType = 0;
	/**
	 * Camera output path, kept across recreation through the saved state.
	 */
	String temp;
	/**
	 * True for camera photos and false for album picks; passed to the publish screen as IsDelete.
	 */
	private boolean isDelete;

	private void showImageEdit(String imagePath) {
		startActivityForResult(new Intent(this, ImageEditActivity.class).putExtra("ImagePath", imagePath), YKRequestCode.EDIT_IMAGE);
	}

	/**
	 * Holds the last camera file; onActivityResult builds its own File from temp instead of
	 * reading this.
	 */
	File tempFile = null;

	/**
	 * Needs external storage, and without it nothing opens. The camera writes the full image to
	 * temp through EXTRA_OUTPUT, so the result is checked by looking for that file.
	 */
	private void showLagerImageByCapture() {
		if (CommonUtils.PhoneUtil.isSDCardEnable()) {
			LogUtil.i(TAG, "打开相机");
			if (TextUtils.isEmpty(temp)) {
				temp = YKConstance.APP_CACHE_PATH + "CapturePhoto.jpg";
			}
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			tempFile = new File(temp);
			Uri uri = Uri.fromFile(tempFile);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			openCameraIntent.putExtra("orientation", 0);
			startActivityForResult(openCameraIntent, YKRequestCode.REQUEST_CAPTURE);
		}
	}

	/**
	 * Opens any app that can return an openable image; the chosen image comes back as a URI in the
	 * result data.
	 */
	private void showLagerImageByAlbum() {
		LogUtil.i(TAG, "打开图库");
		Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		albumIntent.addCategory(Intent.CATEGORY_OPENABLE);
		albumIntent.setType("image/*");
		startActivityForResult(albumIntent, YKRequestCode.REQUEST_ALBUM);
	}

	/**
	 * Records the purpose, then asks whether to use the album or the camera; picking an item opens
	 * that source and dismisses the dialog.
	 */
	public void showImageSelectType(int selectType) {
		mSelectImageType = selectType;
		new AlertDialog.Builder(this).setTitle(R.string.choice_image_resource)
				.setSingleChoiceItems(new String[] { "相册", "拍照" }, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							showLagerImageByAlbum();
						} else if (which == 1) {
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
		mCommentTextView.setSelected(true);
		mCommentView.setSelected(true);
	}

	/**
	 * Sends TaskType 1 with the edited path; IsDelete tells that screen whether the file came from
	 * the camera.
	 */
	private void showPublishPhoto(String imagePath) {
		startActivity(new Intent(this, PublishPhotoActicity.class).putExtra("TaskType", 1)
				.putExtra("IsDelete", isDelete).putExtra("Photo", imagePath)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		
	}
	
	/**
	 * Shown when the chat connection reports that the account is in use on another device.
	 */
	private void showEMConflictDialog(){
		 startActivityForResult(new Intent(this, YKDialogActivity.class).putExtra("TaskCode", YKRequestCode.EM_CONFICT_LOGIN).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), YKRequestCode.EM_CONFICT_LOGIN);
	}

	/**
	 * Request code 35 comes back to onActivityResult, where OK opens the login screen.
	 */
	public void showLoginDialog() {
		startActivityForResult(
				new Intent(this, YKDialogActivity.class).putExtra("TaskCode", YKDialogActivity.CONFRIM_OR_CANCEL_TASK)
						.putExtra("TaskMessage", getString(R.string.login_tip)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
				35);
	}

	private void showLoginActivity() {
		startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Routes each result by request code, and most branches act only on RESULT_OK. The album
	 * branch ignores the result code and checks data and its URI instead. Camera and album images
	 * go to the editor first; its EDIT_IMAGE result then either opens the publish screen or
	 * uploads a cover, depending on mSelectImageType.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 35 && resultCode == RESULT_OK) {
			showLoginActivity();
		} else if (requestCode == YKRequestCode.REQUEST_LOGOUT && resultCode == RESULT_OK) {
			exitLogin();
		} else if (requestCode == YKRequestCode.REQUEST_CAPTURE && resultCode == RESULT_OK) {
			// If the saved state lost temp, it is rebuilt with the same default name the camera
			// call uses.
			if (TextUtils.isEmpty(temp)) {
				temp = YKConstance.APP_CACHE_PATH + "CapturePhoto.jpg";
			}
			File tempFile = new File(temp);
			if (tempFile != null && tempFile.exists()) {
				// isDelete true marks the image as a camera file.
				isDelete = true;
				showImageEdit(temp);
			} else {
				LogUtil.e(TAG, "拍照返回图片为空");
			}
		} else if (requestCode == YKRequestCode.REQUEST_ALBUM) {
			if (data != null) {
				Uri uri = data.getData();
				if (uri == null) {
					LogUtil.e(TAG, "图库返回图片为空");
				} else {
					String picturePath = CommonUtils.FileUtil.getImagePathFromAlbum(this, uri);
					if (TextUtils.isEmpty(picturePath)) {
						CommonUtils.UIHelp.showShortToast("图片获取失败");
					} else {
						LogUtil.i(TAG, "本地图路径=" + picturePath);
						File tempFile = new File(picturePath);
						if (tempFile != null && tempFile.exists()) {
							isDelete = false;
							showImageEdit(picturePath);
						} else {
							CommonUtils.UIHelp.showShortToast("本地图片不存在");
						}
					}
				}
			} else {
				LogUtil.e(TAG, "图库返回图片为空");
			}
		} else if (requestCode == YKRequestCode.EDIT_IMAGE && resultCode == RESULT_OK) {
			final String path = data.getStringExtra("ImagePath");
			if (mSelectImageType == SELECT_COMMENT_PHOTO) {
				showPublishPhoto(path);
			} else if (mSelectImageType == SELECT_COVER_IMAGE) {
				// Cover flow: upload the edited file, then post to the main thread to send the
				// returned key to the server. On code "0", whichever of the teacher or
				// organisation fragments is current shows the new cover from the local path.
				CommonUtils.UIHelp.showLoadingDialog(this, "上传图片中...", true);
				CommonUtils.ImageUtil.updataImageToQiNiu(path, new CommonUtils.OnUpdateFinishListener() {
					@Override
					public void onFinish(final String key) {
						// The server call and dialog work are posted to mHandler so they run on
						// the UI thread whatever thread onFinish uses.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								updateCoverImage(key, new RequestCallback(MainActivity.this) {
									@Override
									public void onFailure(Throwable error, String content) {
										super.onFailure(error, content);
										LogUtil.e(TAG, content);
										CommonUtils.UIHelp.closeLoadingDialog();
									}

									@Override
									public void onSuccess(int statusCode, Header[] headers, String content) {
										super.onSuccess(statusCode, headers, content);
										Gson gson = new Gson();
										BaseBean bean = gson.fromJson(content, BaseBean.class);
										if (bean != null && "0".equals(bean.code)) {
											if("OrginazationFragment".equals(mCurrentTag)){
												((OrginazationFragment) mOrginazationFragment).updateCoverImage(path);
											}else if("TeacherFragment".equals(mCurrentTag)){
												((TeacherFragment) mTeacherFragment).updateCoverImage(path);
											}
											CommonUtils.UIHelp.closeLoadingDialog();
										} else {
											LogUtil.e(TAG, content);
											CommonUtils.UIHelp.closeLoadingDialog();
										}
									}
								});
							}
						});
					}

					@Override
					public void onFail(String msg) {
						LogUtil.e(TAG, msg);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								CommonUtils.UIHelp.closeLoadingDialog();
							}
						});
						// showToastTip posts its toast through mHandler, so it can be called from
						// this callback's thread.
						showToastTip(getString(R.string.image_uploda_fail));

					}
				});
			}
		} else if (requestCode == YKRequestCode.PUBLISH_FAIL && resultCode == RESULT_OK) {
			// Retries the task saved from the last publish error broadcast.
			if (mPublishTask != null) {
				PublishPhotoHelper.getInstance(getBaseContext()).rePublishPhoto(mPublishTask);
			}
		} else if (requestCode == 1) {
			// Downloads the update kept in response when the version dialog returns OK.
			if (resultCode == RESULT_OK) {
				UmengUpdateAgent.startDownload(getApplicationContext(), response);
			}
		} else if (requestCode == 5 && resultCode == RESULT_OK) {
			startActivity(new Intent(this, EditUserInfoActivity.class)
					.putExtra("UserInfo", YKApplication.getInstance().getUserInfo()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	}

	private void showToastTip(final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				CommonUtils.UIHelp.showLongToast(msg);
			}
		});
	}

	/**
	 * Sends the uploaded cover key to the server through updateTeacherCover.
	 */
	private void updateCoverImage(String coverKey, RequestCallback callback) {
		YKRequesetApi.updateTeacherCover("0", coverKey, callback);
	}

	/**
	 * 清除用户信息
	 */
	public void exitLogin() {
		// Replaces the saved user with a blank one that keeps only data.user and has auto login
		// off, then marks the app as logged out.
		UserInfo info = new UserInfo();
		info.isAutoLogin = false;
		info.data.user = YKApplication.getInstance().getUserInfo().data.user;
		YKApplication.getInstance().setLogin(false);
		YKApplication.getInstance().saveUserInfo(info);
		CommonUtils.UIHelp.showShortToast("退出登录成功");
	}

	/**
	 * For pulbishType 1, a missing or recycled bitmap stops the publish with only a log line;
	 * other types publish even with a null bitmap.
	 */
	public void publishTask(Bitmap bm, PublishPhotoHelper.PublishTask mPublishTask) {
		if (mPublishTask.pulbishType == 1 && (bm == null || bm.isRecycled())) {
			LogUtil.e(TAG, "图片为空,或者图片被回收");
		} else {
			LogUtil.writeDebugLogToFile("开始发布求评作品");
			PublishPhotoHelper.getInstance(this).publishPhoto(bm, mPublishTask);
		}

	}

	/**
	 * Task kept for a retry; set on DO_PUBLISH_ACTION and on a publish error.
	 */
	PublishPhotoHelper.PublishTask mPublishTask;

	/**
	 * Two-pass decode: the first pass reads only the bounds, calculateInSampleSize picks a
	 * downscale factor from them, and the second pass decodes at that size. Returns null for an
	 * empty path, a missing file or an out-of-memory error.
	 */
	private Bitmap loadImageBitmap(String path) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				try {
					BitmapFactory.Options op = new BitmapFactory.Options();
					op.inJustDecodeBounds = true;
					op.inPreferredConfig = Bitmap.Config.ARGB_8888;
					BitmapFactory.decodeFile(path, op);
					LogUtil.i(TAG, "加载的图片大小=" + CommonUtils.FileUtil.formatFileSize(file.length()));
					op.inSampleSize = CommonUtils.ImageUtil.calculateInSampleSize(op);
					op.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(path, op);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * TaskCode 1 switches to ArtistStudyFragment on the discover tab. TaskCode 2 switches to
	 * KaoPingFragment and opens its public comment view. Other codes are ignored.
	 */
	class TaskBoxBroaddReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				int taskCode = intent.getIntExtra("TaskCode", -1);
				switch (taskCode) {

				case 1:
					hideNewMessageView(DISCOVER);
					setInSelected(DISCOVER);
					showFragment(mArtistStudyFragment, "ArtistStudyFragment");
					break;
				case 2:
					hideNewMessageView(COMMENT);
					setInSelected(COMMENT);
					showFragment(mKaoPingFragment, "KaoPingFragment");
					((KaoPingFragment) mKaoPingFragment).showPublicComment();
					break;
				}
			}
		}
	}

	/**
	 * Takes the chat message broadcast first and stops it from reaching lower-priority receivers.
	 * It then flags the new message, shows the badge for logged-in users and rebroadcasts under
	 * the app's own action.
	 */
	class NewEMMessageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();
			LogUtil.i(TAG, "收到新的私信");
			hasNewEMMessage=true;
			UserInfo info=null;
			boolean isLogin =  YKApplication.getInstance().isLogin();
			if(isLogin){
				info = YKApplication.getInstance().getUserInfo();
				showRedPoint(MESSAGE);
			}
			sendBroadcast(new Intent("com.elrovo.artist.EMNewChatMessageAction"));
			
		}
	}
	
	/**
	 * MessageCode -1 or a missing code refreshes the badges from the server when logged in; 0
	 * hides the dot at the given Index position.
	 */
	class NewMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int messageCode = -1;
			if (intent != null) {
				messageCode = intent.getIntExtra("MessageCode", -1);
			}
			if (messageCode == -1) {
				if (YKApplication.getInstance().isLogin()) {
					queryNewMessageInfo();
				}
			} else if (messageCode == 0) {
				int index = intent.getIntExtra("Index", -1);
				hideNewMessageView(index);
			}
		}
	}

	/**
	 * Handles upload status and publish requests. For PublishType 1, PublishStatu -2 starts the
	 * bar, -1 updates it from the long extras Progress and TotalProgress, 0 handles an error and
	 * -3 handles a success. A missing status reads as 1, which matches none of these.
	 */
	class PublishTaskReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.i(TAG, "Action=" + action);
			if (action.equals("com.elrovo.artist.PublishStatuChanged")) {
				int publishType = intent.getIntExtra("PublishType", -1);
				if (publishType == 1) {
					int statu = intent.getIntExtra("PublishStatu", 1);
					if (statu == -2) {
						// onPublishStart
						LogUtil.i(TAG, "onPublishStart");
						// Shows 10 of 100 straight away so the bar is visible before the first
						// real progress arrives.
						showProductionUploadProgress(100, 10);
					} else if (statu == -1) {
						// onPublishProgress
						LogUtil.i(TAG, "onPublishProgress");
						long progress = intent.getLongExtra("Progress", 0);
						long total = intent.getLongExtra("TotalProgress", 0);
						showProductionUploadProgress(total, progress);
					} else if (statu == 0) {
						// onPublishError
						LogUtil.i(TAG, "onPublishError");
						hideProductionUploadBar();
						int errorType;
						if (intent == null) {
							errorType = -1;
						} else {
							errorType = intent.getIntExtra("ErrorStatu", -1);
						}
						int id;
						if (intent == null) {
							id = -1;
						} else {
							id = intent.getIntExtra("Id", -1);
						}
						// The failed task is saved for the current user and kept in mPublishTask
						// so the retry dialog can republish it.
						mPublishTask = PublishPhotoHelper.getInstance(getBaseContext()).queryErrorTaskById(id);
						mPublishTask.mStatu = errorType;
						// 失败任务存起来
						YKApplication.getInstance().savePublishFailTask(mPublishTask, YKApplication.getInstance().getUserInfo().data.id);
						String message;
						if (intent == null) {
							message = "";
						} else {
							message = intent.getStringExtra("ErrroMsg");
						}

						// When offline, the message goes out as a toast event. When online, error
						// types 1 and 2 get the generic upload failure text, and the retry dialog
						// opens.
						if (!CommonUtils.NetworkUtil.isNetWorkEnable(getBaseContext())) {
							EventBus.getDefault().post(new ShowToastEvent(message));
						} else {
							if (errorType == 2||errorType==1) {
								message = getString(R.string.image_uploda_fail);
							}
							showRepublishDialog(message);

						}

					} else if (statu == -3) {
						// onPublishSuccess
						LogUtil.i(TAG, "onPublishSuccess");
						hideProductionUploadBar();
						int id = intent.getIntExtra("Id", -1);
						String uid = YKApplication.getInstance().getUserInfo().data.id;
						// On success, this task id is passed to updataPublishFailTask for the
						// current user.
						YKApplication.getInstance().updataPublishFailTask(uid, id);
						CommonUtils.UIHelp.showShortToast("求评发布成功");
					}
				}
				// 发布求评
			} else if (action.equals(DO_PUBLISH_ACTION)) {
				LogUtil.i(TAG, "DoPublishAction");
				// The photo is decoded right here in onReceive before publishTask is called.
				PublishPhotoHelper.PublishTask task = (PublishPhotoHelper.PublishTask) intent.getSerializableExtra("PublishTask");
				mPublishTask = task;
				Bitmap image = loadImageBitmap(mPublishTask.photoPath);
				publishTask(image, mPublishTask);
			}
		}
	}

	/**
	 * Request code PUBLISH_FAIL comes back to onActivityResult, where OK republishes mPublishTask.
	 */
	private void showRepublishDialog(String message) {
		startActivityForResult(
				new Intent(this, YKDialogActivity.class).putExtra("TaskCode", YKDialogActivity.PUBLISH_FAIL_TASK).putExtra("TaskMessage", message),
				YKRequestCode.PUBLISH_FAIL);
		
	}

	/**
	 * Runs on the UI thread. It shows the bar if hidden, then sets max and progress; for example
	 * max 100 and progress 10 fills a tenth.
	 */
	private void showProductionUploadProgress(final long max, final long progress) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProductionUploadPB.getVisibility() == View.GONE) {
					mProductionUploadPB.setVisibility(View.VISIBLE);
				}
				mProductionUploadPB.setMax((int) max);
				mProductionUploadPB.setProgress((int) progress);
			}
		});

	}

	private void hideProductionUploadBar() {
		mProductionUploadPB.setVisibility(View.GONE);
	}

	/**
	 * Reads the tab position from the view tag, highlights it, then shows the matching fragment.
	 * The self tab uses TeacherFragment for itr 1, OrginazationFragment for 2, and SelfFragment
	 * otherwise or when logged out.
	 */
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			setInSelected(position);
			UserInfo.Data userInfo;
			switch (position) {
			case COMMENT:
				showFragment(mKaoPingFragment, "KaoPingFragment");
				break;
			case DISCOVER:
				showFragment(mArtistStudyFragment, "ArtistStudyFragment");
				break;
			case MESSAGE:
				showFragment(mArtistPlaceFragment, "ArtistPlaceFragment");
				break;
			case SELF:
				if(YKApplication.getInstance().isLogin()){
					userInfo = YKApplication.getInstance().getUserInfo().data;
					if (userInfo.itr == 1) {
						showFragment(mTeacherFragment, "TeacherFragment");
					} else {
						if (userInfo.itr == 2) {
							showFragment(mOrginazationFragment, "OrginazationFragment");
						} else {
							showFragment(mSelfFragment, "SelfFragment");

						}
					}
				}else{
					showFragment(mSelfFragment, "SelfFragment");
				}
				break;
			case WORK:
				showFragment(mWorkPlatFragment, "WorkPlatFragment");
				break;

			}
		}

	}

	/**
	 * onConnected only logs; onDisconnected hands its work to the UI thread because one branch
	 * opens a dialog.
	 */
	class EMConnectListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			LogUtil.i(TAG, "环信服务器连接成功");
		}

		@Override
		public void onDisconnected(final int error) {
			LogUtil.e(TAG, "环信onDisconnected:"+error);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// -1023 does nothing. -1014 logs the user out of the app and shows the
					// conflict dialog. Other errors are logged only while a network is available.
					if (error == -1023) {
						// 移除当前登录账号的情况

					} else if (error == -1014) {
						// 账号在其他设备登录
						YKApplication.getInstance().exitLogin();
						showEMConflictDialog();
					} else {
						if (NetUtils.hasNetwork(MainActivity.this)) {
							LogUtil.e(TAG, "连接聊天服务器失败!!!");
						}
					}
				}
			});

		}
	}

	/**
	 * On a completed download, reads its status and the app's own task record. Success updates the
	 * task record and refreshes the media files, then installs an .apk or shows a toast. Failure
	 * shows a toast, and a running status only logs. The cursor is closed in finally.
	 */
	class DownloadTaskReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			long downloadId = 0;
			Cursor c = null;
			// A null intent gives an empty action, which matches nothing below.
			final String action = intent == null ? "" : intent.getAction();
			LogUtil.i(TAG, "DownLoadAction=" + action);

			try {
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					if (dm == null) {
						dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
					}
					// The id is 0 when the extra is missing.
					downloadId = intent == null ? 0 : intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
					DownloadManager.Query query = new DownloadManager.Query();

					query.setFilterById(downloadId);
					c = dm.query(query);

					YKDownloadHelper.DownloadTask mTask = YKDownloadHelper.getInstance(getBaseContext())
							.queryDownloadTask(downloadId);
					if (c != null && c.moveToFirst()) {
						int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
						int statu = c.getInt(columnIndex);
						if (DownloadManager.STATUS_SUCCESSFUL == statu) {
							YKDownloadHelper.getInstance(getBaseContext()).updataStatu(downloadId, false);
							CommonUtils.FileUtil.updataMeidaInfo(getBaseContext(), YKConstance.APP_DOWNLOAD_PATH);
							LogUtil.i(TAG, mTask.downloadPath + "下载完成");
							if (mTask.fileName.contains(".apk")) {
								CommonUtils.PhoneUtil.installApk(mTask.savePath, getApplication());
							} else {
								showToastTip("下载完成");
							}
						} else if (DownloadManager.STATUS_FAILED == statu) {
							showToastTip(getString(R.string.net_image_not_exits));
							LogUtil.e(TAG, mTask.downloadPath + "下载失败");
						} else if (DownloadManager.STATUS_RUNNING == statu) {
							LogUtil.e(TAG, mTask.downloadPath + "下载中");
						}
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
	}

}
