/*
 * Shows a list of point-earning tasks. Each row reports, from the server's task-box response, how
 * many points the task earns and whether it is done, and offers a button that starts the task.
 * onCreate binds the views into parallel lists and loads or creates the user's invite code.
 * onResume queries the task box again, and updateUI copies the parsed response into the rows.
 * Tapping a row opens or closes its description panel through toggleTaskDescript. The action
 * buttons sign in, jump to other screens, or open a bottom share dialog that sends an invite text
 * through OnekeyShare; CusPlatSharaListener then closes the loading and share dialogs when sharing
 * ends.
 */
package com.elrovo.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ScrollView;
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
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.MainActivity;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.fragment.SelfFragment;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class EarnYidouActivity extends BaseActivity {

	private ScrollView mContentScrollView;
	private Button mSginBtn;
	private Button mHuatiBtn;
	private Button mCommentBtn;
	private Button mAcceptBtn;
	private Button mShareBtn;
	private Button mSchoolBtn;
	private Button mStudioBtn;
	private Button mSgin3Btn;
	private Button mAskFriendBtn;
	private Button mBindPhoneBtn;

	private TextView mSginYidouTV;
	private TextView mHuatiYidouTV;
	private TextView mCommentYidouTV;
	private TextView mAcceptYidouTV;
	private TextView mShareYidouTV;
	private TextView mSchoolYidouTV;
	private TextView mStudioYidouTV;
	private TextView mSgin3YidouTV;
	private TextView mAskFriendYidouTV;
	private TextView mBindPhoneYidouTV;

	private TextView mHuatiStatuTV;
	private TextView mCommentStatuTV;
	private TextView mAcceptStatuTV;
	private TextView mShareStatuTV;
	private TextView mSchoolStatuTV;
	private TextView mStudioStatuTV;
	private TextView mSgin3StatuTV;
	private TextView mAskFriendStatuTV;
	private TextView mBindPhoneStatuTV;

	/**
	 * Row views whose selected state clearSelected resets. The sign-in row is kept out of this
	 * list, so clearSelected leaves its selection untouched.
	 */
	private ArrayList<View> touchViewList;
	private View mSginView;
	private View mHuatiView;
	private View mCommentView;
	private View mAcceptView;
	private View mShareView;
	private View mSchoolView;
	private View mStudioView;
	private View mSgin3View;
	private View mAskFriendView;
	private View mBindPhoneView;

	/**
	 * Holds every description panel, sign-in included, so hideAllDescriptView can collapse all of
	 * them before one is shown.
	 */
	private ArrayList<View> descriptViewList;

	private View mSginDescLL;
	private View mHuatiDescLL;
	private View mCommentDescLL;
	private View mAcceptDescLL;
	private View mShareDescLL;
	private View mSchoolDescLL;
	private View mStudioDescLL;
	private View mSgin3DescLL;
	private View mAskFriendDescLL;
	private View mBindPhoneDescLL;

	/**
	 * Holds every action button; it is used only to attach one shared TaskActionClickListener to
	 * all of them.
	 */
	private ArrayList<Button> mActionBtnList;

	/**
	 * Text colour for unfinished tasks, read once from resources in initViews; the value 0 marks
	 * it as not yet loaded. normalColor below is the colour for finished tasks.
	 */
	private int fourceColor;
	private int normalColor;
	/**
	 * Backgrounds for the sign-in button: orangeRoundD is the rounded orange drawable and emptyD
	 * the transparent one. Both are loaded once in initViews.
	 */
	private Drawable orangeRoundD;
	private Drawable emptyD;

	/**
	 * Last parsed task-box response. It is replaced on every successful query, read by updateUI,
	 * and consulted by the sign-in button to skip a repeat sign-in.
	 */
	private TaskBoxBean boxData;
	/**
	 * TaskNeed id of the task whose panel was last toggled, or -1 before any tap.
	 * toggleTaskDescript compares it with the new id to decide whether to clear the other rows'
	 * selection.
	 */
	private int currTask = -1;
	/**
	 * Invite code put into the share text. It stays null until it is read from the application
	 * store or returned by createInviteCode.
	 */
	private String inviteCode;
	/**
	 * Created on the first share tap and reused afterwards; the share callbacks dismiss it.
	 */
	private Dialog shareDialog;
	/**
	 * Built by initOnekeyShare on the first share and reused; each share overwrites its text, URL
	 * and platform.
	 */
	private OnekeyShare mOnekeyShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.earn_yidou_layout);

		// Views are bound once here, while task data only arrives later through the query started
		// in onResume.
		initViews();
		initInviteCode();
	}

	@Override
	protected void onResume() {
		this.title = "任务盒子";
		super.onResume();
		// Queried on every resume, not just in onCreate, so a task finished on another screen
		// shows as done when the user returns.
		queryTaskBoxList();
	}

	private void initViews() {

		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		((TextView) findViewById(R.id.title_tv)).setText("赚艺豆");

		// The banner height keeps an 18:64 ratio to the width returned by getPICSize. For a width
		// of 1080 this gives 1080*18/64 = 303, because integer division drops the .75.
		int PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x;
		int height = (PIC_WIDTH * 18) / 64;
		View banner = findViewById(R.id.banner_view);
		LayoutParams params = banner.getLayoutParams();
		// The existing params object is edited in place. This runs in onCreate before the first
		// layout pass, so the new height is used when the banner is first measured.
		params.height = height;
		mContentScrollView = (ScrollView) findViewById(R.id.content_scroll_view);

		// Zero and null act as not-yet-loaded markers, so each resource is read at most once per
		// activity instance.
		if (fourceColor == 0) {
			fourceColor = getResColor(R.color.low_gray_text_color);
		}

		if (normalColor == 0) {
			normalColor = getResColor(R.color.finished_color);
		}

		if (orangeRoundD == null) {
			orangeRoundD = getResources().getDrawable(
					R.drawable.orange_concer_bg);
		}

		if (emptyD == null) {
			emptyD = getResources().getDrawable(R.drawable.transparent);
		}

		// These helpers bind the row, panel, button, status and points views. updateUI and
		// toggleTaskDescript use those fields without null checks, so all of them must run before
		// a query result arrives.
		initTaskTouchView();
		initTaskDescriptView();
		initActionBtn();
		initTaskStatuView();
		initYidouView();
	}

	private void initTaskTouchView() {

		// One listener instance serves all ten rows and branches on the view id.
		OnTaskClickListener clickListener = new OnTaskClickListener();

		mSginView = findViewById(R.id.sgin_view);
		mHuatiView = findViewById(R.id.huati_view);
		mCommentView = findViewById(R.id.comment_view);
		mAcceptView = findViewById(R.id.accept_view);
		mShareView = findViewById(R.id.share_view);
		mSchoolView = findViewById(R.id.school_view);
		mStudioView = findViewById(R.id.studio_view);
		mSgin3View = findViewById(R.id.sgin_3_view);
		mAskFriendView = findViewById(R.id.ask_friend_view);
		mBindPhoneView = findViewById(R.id.bind_phone_view);

		touchViewList = new ArrayList<View>();
		touchViewList.add(mHuatiView);
		touchViewList.add(mCommentView);
		touchViewList.add(mAcceptView);
		touchViewList.add(mShareView);
		touchViewList.add(mSchoolView);
		touchViewList.add(mStudioView);
		touchViewList.add(mSgin3View);
		touchViewList.add(mAskFriendView);
		touchViewList.add(mBindPhoneView);

		for (View touchView : touchViewList) {
			touchView.setOnClickListener(clickListener);
		}
		// The sign-in row gets the same listener but stays outside touchViewList.
		mSginView.setOnClickListener(clickListener);
	}

	private void initTaskDescriptView() {
		mSginDescLL = findViewById(R.id.sgin_descript_ll);
		mHuatiDescLL = findViewById(R.id.huati_descript_ll);
		mCommentDescLL = findViewById(R.id.comment_descript_ll);
		mAcceptDescLL = findViewById(R.id.accept_descript_ll);
		mShareDescLL = findViewById(R.id.share_descript_ll);
		mSchoolDescLL = findViewById(R.id.school_descript_ll);
		mStudioDescLL = findViewById(R.id.studio_descript_ll);
		mSgin3DescLL = findViewById(R.id.sgin_3_descript_ll);
		mAskFriendDescLL = findViewById(R.id.ask_friend_descript_ll);
		mBindPhoneDescLL = findViewById(R.id.bind_phone_descript_ll);

		descriptViewList = new ArrayList<View>();
		// Panels are added in TaskNeed order 0 to 9, although this list is only iterated and never
		// indexed.
		descriptViewList.add(mSginDescLL);
		descriptViewList.add(mHuatiDescLL);
		descriptViewList.add(mCommentDescLL);
		descriptViewList.add(mAcceptDescLL);
		descriptViewList.add(mShareDescLL);
		descriptViewList.add(mSchoolDescLL);
		descriptViewList.add(mStudioDescLL);
		descriptViewList.add(mSgin3DescLL);
		descriptViewList.add(mAskFriendDescLL);
		descriptViewList.add(mBindPhoneDescLL);
	}

	private void initActionBtn() {
		mActionBtnList = new ArrayList<Button>();
		mSginBtn = (Button) findViewById(R.id.do_sgin_tv);

		mHuatiBtn = (Button) findViewById(R.id.huati_btn);
		mCommentBtn = (Button) findViewById(R.id.comment_photo_btn);
		mAcceptBtn = (Button) findViewById(R.id.accept_photo_btn);
		mShareBtn = (Button) findViewById(R.id.share_photo_btn);
		mSchoolBtn = (Button) findViewById(R.id.input_school_btn);
		mStudioBtn = (Button) findViewById(R.id.input_studio_btn);
		mSgin3Btn = (Button) findViewById(R.id.sgin_3_btn);
		mAskFriendBtn = (Button) findViewById(R.id.ask_friend_btn);
		mBindPhoneBtn = (Button) findViewById(R.id.bind_phone_btn);

		mActionBtnList.add(mSginBtn);
		mActionBtnList.add(mHuatiBtn);
		mActionBtnList.add(mCommentBtn);
		mActionBtnList.add(mAcceptBtn);
		mActionBtnList.add(mShareBtn);
		mActionBtnList.add(mSchoolBtn);
		mActionBtnList.add(mStudioBtn);
		mActionBtnList.add(mSgin3Btn);
		mActionBtnList.add(mAskFriendBtn);
		mActionBtnList.add(mBindPhoneBtn);

		TaskActionClickListener actionClickListener = new TaskActionClickListener();
		// A single TaskActionClickListener branches on the button id for all ten buttons.
		for (Button actionBtn : mActionBtnList) {
			actionBtn.setOnClickListener(actionClickListener);
		}
	}

	/**
	 * The sign-in task has no status text, because its state is shown on its button, so only nine
	 * status views are bound here.
	 */
	private void initTaskStatuView() {
		mHuatiStatuTV = (TextView) findViewById(R.id.huati_task_stau_tv);
		mCommentStatuTV = (TextView) findViewById(R.id.comment_task_stau_tv);
		mAcceptStatuTV = (TextView) findViewById(R.id.accept_task_stau_tv);
		mShareStatuTV = (TextView) findViewById(R.id.share_task_stau_tv);
		mSchoolStatuTV = (TextView) findViewById(R.id.school_task_stau_tv);
		mStudioStatuTV = (TextView) findViewById(R.id.studio_task_stau_tv);
		mSgin3StatuTV = (TextView) findViewById(R.id.sign_3_task_stau_tv);
		mAskFriendStatuTV = (TextView) findViewById(R.id.ask_friend_task_stau_tv);
		mBindPhoneStatuTV = (TextView) findViewById(R.id.bind_phone_task_stau_tv);
	}

	private void initYidouView() {
		mSginYidouTV = (TextView) findViewById(R.id.sgin_yidou_tv);
		mHuatiYidouTV = (TextView) findViewById(R.id.huati_yidou_tv);
		mCommentYidouTV = (TextView) findViewById(R.id.comment_yidou_tv);
		mAcceptYidouTV = (TextView) findViewById(R.id.accept_yidou_tv);
		mShareYidouTV = (TextView) findViewById(R.id.share_yidou_tv);
		mSchoolYidouTV = (TextView) findViewById(R.id.school_yidou_tv);
		mStudioYidouTV = (TextView) findViewById(R.id.studio_yidou_tv);
		mSgin3YidouTV = (TextView) findViewById(R.id.sgin_3_yidou_tv);
		mAskFriendYidouTV = (TextView) findViewById(R.id.ask_friend_yidou_tv);
		mBindPhoneYidouTV = (TextView) findViewById(R.id.bind_phone_yidou_tv);
	}

	private void scrollToBottom() {
		if (mContentScrollView != null) {
			// Posted instead of called directly, so the scroll runs after the just-shown panel has
			// been laid out and the content height includes it.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mContentScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}
	}

	/**
	 * Called by toggleTaskDescript before any panel is shown, so at most one panel stays visible.
	 */
	private void hideAllDescriptView() {
		if (descriptViewList != null) {
			for (View view : descriptViewList) {
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Clears selection on the nine rows in touchViewList only.
	 */
	private void clearSelected() {
		if (touchViewList != null) {
			for (View view : touchViewList) {
				view.setSelected(false);
			}
		}
	}

	private void queryTaskBoxList() {
		// onSuccess parses the body with Gson into TaskBoxBean and stores it in boxData before
		// updateUI reads it. A code other than "0" shows the server message as a toast and leaves
		// the views unchanged, and a body that parses to null is only logged.
		YKRequesetApi.queryTaskBoxList(new RequestCallback(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				// boxData is overwritten before the code check, so a response with an error code
				// still replaces the data that the sign-in button checks.
				boxData = new Gson().fromJson(content, TaskBoxBean.class);
				if (boxData != null) {
					if ("0".equals(boxData.code)) {
						updateUI();
					} else {
						CommonUtils.UIHelp.showShortToast(boxData.msg);
					}
				} else {
					LogUtil.e(TAG, content);
				}
			}
		});
	}

	/**
	 * Formats a points amount with an explicit plus sign; for example, 5 gives "+5" and 0 gives
	 * "+0".
	 */
	private String getYidouVaulu(int value) {
		return String.format("+%d", value);
	}

	/**
	 * Each task in the response is optional, and a null entry leaves its row untouched. For single
	 * tasks, s == 1 means done: the status text and colour switch and the action button is hidden.
	 * The v value is shown as the points.
	 */
	private void updateUI() {
		if (boxData != null) {
			if (boxData.data.checkin != null) {
				// Only the done case is applied to the sign-in button, so a later response never
				// switches an already disabled button back to active.
				boolean finished = boxData.data.checkin.s == 1;
				if (finished) {
					mSginBtn.setText("已签到");
					mSginBtn.setTextColor(finished ? normalColor : fourceColor);
					mSginBtn.setBackgroundDrawable(finished ? emptyD
							: orangeRoundD);
					mSginBtn.setEnabled(false);
				}
				mSginYidouTV.setText(getYidouVaulu(boxData.data.checkin.v));
			}

			if (boxData.data.artwork_create != null) {
				boolean finished = boxData.data.artwork_create.s == 1;
				mHuatiStatuTV.setText(finished ? R.string.finished
						: R.string.unfinished);
				mHuatiStatuTV.setTextColor(finished ? normalColor : fourceColor);
				mHuatiBtn.setVisibility(finished ? View.GONE : View.VISIBLE);
				mHuatiYidouTV
						.setText(getYidouVaulu(boxData.data.artwork_create.v));
			}

			if (boxData.data.review_reply != null) {
				boolean finished = boxData.data.review_reply.s == 1;
				mCommentStatuTV.setText(finished ? R.string.finished
						: R.string.unfinished);
				mCommentStatuTV.setTextColor(finished ? normalColor
						: fourceColor);
				mCommentBtn.setVisibility(finished ? View.GONE : View.VISIBLE);
				mCommentYidouTV
						.setText(getYidouVaulu(boxData.data.review_reply.v));
			}

			if (boxData.data.review_adopt != null) {
				boolean finished = boxData.data.review_adopt.s == 1;
				mAcceptStatuTV.setText(finished ? R.string.finished
						: R.string.unfinished);
				mAcceptStatuTV.setTextColor(finished ? normalColor
						: fourceColor);
				mAcceptBtn.setVisibility(finished ? View.GONE : View.VISIBLE);
				mAcceptYidouTV
						.setText(getYidouVaulu(boxData.data.review_adopt.v));
			}

			if (boxData.data.share_works != null) {
				boolean finished = boxData.data.share_works.s == 1;
				mShareStatuTV.setText(finished ? R.string.finished
						: R.string.unfinished);
				mShareStatuTV
						.setTextColor(finished ? normalColor : fourceColor);
				mShareBtn.setVisibility(finished ? View.GONE : View.VISIBLE);
				mShareYidouTV
						.setText(getYidouVaulu(boxData.data.share_works.v));
			}

			if (boxData.data.misson_school != null) {
				boolean finished = boxData.data.misson_school.s == 1;
				mSchoolStatuTV.setText(finished ? R.string.finished
						: R.string.unfinished);
				mSchoolStatuTV
						.setTextColor(finished ? normalColor : fourceColor);
				mSchoolBtn.setVisibility(finished ? View.GONE : View.VISIBLE);
				mSchoolYidouTV
						.setText(getYidouVaulu(boxData.data.misson_school.v));
			}

			if (boxData.data.misson_studio != null) {
				boolean finished = boxData.data.misson_studio.s == 1;
				mStudioStatuTV.setText(finished ? R.string.finished
						: R.string.unfinished);
				mStudioStatuTV
						.setTextColor(finished ? normalColor : fourceColor);
				mStudioBtn.setVisibility(finished ? View.GONE : View.VISIBLE);
				mStudioYidouTV
						.setText(getYidouVaulu(boxData.data.misson_studio.v));
			}

			if (boxData.data.checkin_n != null) {
				// The three-day task counts progress in s. A value of 3 or more is done, 0 shows
				// the not-signed-in text, and anything in between shows a counter; for example, s
				// = 2 gives "已完成2/3".
				boolean finished = boxData.data.checkin_n.s >= 3;
				mSgin3StatuTV.setTextColor(finished ? normalColor : fourceColor);

				if (finished) {
					mSgin3StatuTV.setText(R.string.finished);
				} else if (boxData.data.checkin_n.s == 0) {
					mSgin3StatuTV.setText("还未签到");
				} else {
					mSgin3StatuTV.setText(String.format("已完成%d/3",
							boxData.data.checkin_n.s));
				}

				// This button follows today's daily sign-in (checkin.s), not the three-day count.
				// After today's sign-in it is disabled even while the three-day task is
				// unfinished.
				mSgin3Btn.setText(boxData.data.checkin.s == 1 ? "今天已签到" : "签到");
				mSgin3Btn.setSelected(boxData.data.checkin.s == 1);
				mSgin3Btn.setEnabled(boxData.data.checkin.s != 1);

				mSgin3YidouTV
						.setText(getYidouVaulu(boxData.data.checkin_n.v));
			}

			if (boxData.data.invite_n != null) {
				// The invite task counts invited friends in s and is done at 5 or more. For
				// example, s = 3 shows "已邀请3位" and keeps the invite button visible.
				boolean finished = boxData.data.invite_n.s >= 5;
				mAskFriendStatuTV
						.setTextColor(finished ? normalColor : fourceColor);

				if (finished) {
					mAskFriendStatuTV.setText(R.string.finished);
				} else if (boxData.data.invite_n.s == 0) {
					mAskFriendStatuTV.setText("还未邀请");
				} else {
					mAskFriendStatuTV.setText(String.format("已邀请%d位",
							boxData.data.invite_n.s));
				}

				mAskFriendYidouTV.setText(getYidouVaulu(boxData.data.invite_n.v));
				mAskFriendBtn.setVisibility(finished ? View.GONE : View.VISIBLE);
			}

			if (boxData.data.misson_mobile != null) {
				boolean finished = boxData.data.misson_mobile.s == 1;
				mBindPhoneStatuTV
						.setText(finished ? R.string.finished
								: R.string.unfinished);
				mBindPhoneStatuTV.setTextColor(finished ? normalColor
						: fourceColor);

				mBindPhoneYidouTV
						.setText(getYidouVaulu(boxData.data.misson_mobile.v));
				mBindPhoneBtn.setVisibility(finished ? View.GONE
						: View.VISIBLE);
			}
		}
	}

	private void toSgin() {
		// Both sign-in buttons send this same request. On code "0", both buttons are marked
		// selected and disabled at once, and the task box is then fetched again; any other code
		// shows the server message as a toast.
		YKRequesetApi.doSignIn(new RequestCallback(this) {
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
				BaseBean bean = new Gson().fromJson(content, BaseBean.class);
				if (bean != null) {
					if ("0".equals(bean.code)) {
						CommonUtils.UIHelp.showShortToast("签到成功");
						mSginBtn.setText("已签到");
						mSginBtn.setSelected(true);
						mSginBtn.setEnabled(false);

						mSgin3Btn.setText("今天已签到");
						mSgin3Btn.setSelected(true);
						mSgin3Btn.setEnabled(false);

						// Fetched again so the points, statuses and three-day counter come from
						// the server after the sign-in.
						queryTaskBoxList();
					} else {
						CommonUtils.UIHelp.showShortToast(bean.msg);
					}
				} else {
					LogUtil.e(TAG, content);
				}
			}
		});
	}

	private void showShareLayout() {

		// Built on first use and reused, so its listener and window settings are set up only once.
		if (shareDialog == null) {
			shareDialog = createShareDialog();
		}
		shareDialog.show();
	}

	private Dialog createShareDialog() {

		// Builds a titleless dialog from share_option_layout and attaches one ShareOnClickListener
		// to the six platform entries. It hides the layout's bottom_view and pins a full-width,
		// wrap-height window to the bottom of the screen with the dialog_in_out_animation style.
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View contentView = dialog.getLayoutInflater().inflate(
				R.layout.share_option_layout, null);

		dialog.setContentView(contentView);
		ShareOnClickListener shareClickListener = new ShareOnClickListener();

		contentView.findViewById(R.id.weixin_view).setOnClickListener(
				shareClickListener);
		contentView.findViewById(R.id.friend_view).setOnClickListener(
				shareClickListener);
		contentView.findViewById(R.id.qq_view).setOnClickListener(
				shareClickListener);
		contentView.findViewById(R.id.QZone_view).setOnClickListener(
				shareClickListener);
		contentView.findViewById(R.id.sina_view).setOnClickListener(
				shareClickListener);
		contentView.findViewById(R.id.tengx_weibo_view).setOnClickListener(
				shareClickListener);

		contentView.findViewById(R.id.bottom_view).setVisibility(View.GONE);

		Window win = dialog.getWindow();
		// The transparent decor background means only the inflated layout's own background is
		// visible.
		win.getDecorView().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.transparent));
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		win.setGravity(Gravity.BOTTOM);

		win.setWindowAnimations(R.style.dialog_in_out_animation);

		return dialog;
	}

	private void showHuatiActivity() {
		// Broadcasts TaskCode 1 and then brings MainActivity forward with CLEAR_TOP. If
		// MainActivity is already in the task, the activities above it, this one included, are
		// finished.
		sendBroadcast(new Intent("com.elrovo.artist.TaskBoxAction").putExtra(
				"TaskCode", 1));
		startActivity(new Intent(this, MainActivity.class).setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showPublicComment() {
		// Broadcasts TaskCode 2. The comment, accept and share buttons all lead here.
		sendBroadcast(new Intent("com.elrovo.artist.TaskBoxAction").putExtra(
				"TaskCode", 2));
		startActivity(new Intent(this, MainActivity.class).setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Both the school task and the studio task open this same user-info screen.
	 */
	private void showFinishUserInfo() {
		startActivity(new Intent(this, EditUserInfoActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showBindPhone() {
		startActivity(new Intent(this, BindPhoneActivity.class).setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Keeps at most one panel open. All panels are hidden first; then, when isShow is true, the
	 * panel for taskType is made visible with image_show_anim and its row is selected. Other rows
	 * are cleared only when switching from an earlier, different task, and currTask is updated
	 * even when isShow is false.
	 */
	private void toggleTaskDescript(int taskType, boolean isShow) {

		if (currTask != taskType && currTask != -1) {
			clearSelected();
		}

		currTask = taskType;
		hideAllDescriptView();
		// When isShow is false, the tapped panel simply stays hidden, which closes it.
		if (isShow) {
			Animation showAnima = AnimationUtils.loadAnimation(this,
					R.anim.image_show_anim);
			switch (taskType) {
			// The sign-in row is not selected here; its selection is set only by
			// OnTaskClickListener.
			case TaskNeed.TASK_SGIN:
				mSginDescLL.setVisibility(View.VISIBLE);
				mSginDescLL.startAnimation(showAnima);
				break;
			case TaskNeed.TASK_W_HUATI:
				mHuatiView.setSelected(true);
				mHuatiDescLL.setVisibility(View.VISIBLE);
				mHuatiDescLL.startAnimation(showAnima);
				break;
			case TaskNeed.TASK_W_COMMENT:
				mCommentView.setSelected(true);
				mCommentDescLL.setVisibility(View.VISIBLE);
				mCommentDescLL.startAnimation(showAnima);
				break;
			case TaskNeed.TASK_W_ACCEPT:
				mAcceptView.setSelected(true);
				mAcceptDescLL.setVisibility(View.VISIBLE);
				mAcceptDescLL.startAnimation(showAnima);
				break;
			case TaskNeed.TASK_W_SHARE:
				mShareView.setSelected(true);
				mShareDescLL.setVisibility(View.VISIBLE);
				mShareDescLL.startAnimation(showAnima);
				break;
			case TaskNeed.TASK_W_SCHOOL:
				mSchoolView.setSelected(true);
				mSchoolDescLL.setVisibility(View.VISIBLE);
				mSchoolDescLL.startAnimation(showAnima);
				break;
			case TaskNeed.TASK_W_STUDIO:
				mStudioView.setSelected(true);
				mStudioDescLL.setVisibility(View.VISIBLE);
				mStudioDescLL.startAnimation(showAnima);
				break;
			case TaskNeed.TASK_SG_3:
				mSgin3View.setSelected(true);
				mSgin3DescLL.setVisibility(View.VISIBLE);
				mSgin3DescLL.startAnimation(showAnima);
				// These three cases also scroll the content to its end after the panel is shown.
				scrollToBottom();
				break;
			case TaskNeed.TASK_ASK_FRIEND:
				mAskFriendView.setSelected(true);
				mAskFriendDescLL.setVisibility(View.VISIBLE);
				mAskFriendDescLL.startAnimation(showAnima);
				scrollToBottom();
				break;
			case TaskNeed.TASK_BINDING_PHONE:
				mBindPhoneView.setSelected(true);
				mBindPhoneDescLL.setVisibility(View.VISIBLE);
				mBindPhoneDescLL.startAnimation(showAnima);
				scrollToBottom();
				break;
			}
		}
	}

	/**
	 * Task ids 0 to 9 are passed to toggleTaskDescript and stored in currTask. They follow the
	 * same order as descriptViewList and mActionBtnList.
	 */
	class TaskNeed {
		public static final int TASK_SGIN = 0;
		public static final int TASK_W_HUATI = 1;
		public static final int TASK_W_COMMENT = 2;
		public static final int TASK_W_ACCEPT = 3;
		public static final int TASK_W_SHARE = 4;
		public static final int TASK_W_SCHOOL = 5;
		public static final int TASK_W_STUDIO = 6;
		public static final int TASK_SG_3 = 7;
		public static final int TASK_ASK_FRIEND = 8;
		public static final int TASK_BINDING_PHONE = 9;
	}

	/**
	 * Gson target for the task-box response. The code and msg fields, read in queryTaskBoxList,
	 * come from BaseBean, and data holds one Result per task. With no annotations, each field name
	 * is also its JSON key.
	 */
	class TaskBoxBean extends BaseBean {
		public Data data;

		public class Data {

			public Result checkin;
			public Result artwork_create;
			public Result review_reply;
			public Result review_adopt;
			public Result share_works;
			public Result misson_school;
			public Result misson_studio;
			public Result checkin_n;
			public Result invite_n;
			public Result misson_mobile;

			/**
			 * The v field holds the points amount shown with a plus sign. The s field holds the
			 * status: 1 means done for single tasks, while checkin_n and invite_n use it as a
			 * running count.
			 */
			public class Result {
				public int v;
				public int s;
			}
		}
	}

	class OnTaskClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Other rows flip their selected state on every tap. The sign-in row only goes from
			// unselected to selected; a tap never clears it here.
			if (v.getId() != R.id.sgin_view || !v.isSelected()) {
				v.setSelected(!v.isSelected());
			}

			switch (v.getId()) {
			case R.id.sgin_view:
				// isShow is true when the panel is currently hidden. A tap on a closed panel
				// therefore opens it, and a tap on an open one closes it.
				toggleTaskDescript(TaskNeed.TASK_SGIN,
						mSginDescLL.getVisibility() == View.GONE);
				break;
			case R.id.huati_view:
				toggleTaskDescript(TaskNeed.TASK_W_HUATI,
						mHuatiDescLL.getVisibility() == View.GONE);
				break;
			case R.id.comment_view:
				toggleTaskDescript(TaskNeed.TASK_W_COMMENT,
						mCommentDescLL.getVisibility() == View.GONE);
				break;
			case R.id.accept_view:
				toggleTaskDescript(TaskNeed.TASK_W_ACCEPT,
						mAcceptDescLL.getVisibility() == View.GONE);
				break;
			case R.id.share_view:
				toggleTaskDescript(TaskNeed.TASK_W_SHARE,
						mShareDescLL.getVisibility() == View.GONE);
				break;
			case R.id.school_view:
				toggleTaskDescript(TaskNeed.TASK_W_SCHOOL,
						mSchoolDescLL.getVisibility() == View.GONE);
				break;
			case R.id.studio_view:
				toggleTaskDescript(TaskNeed.TASK_W_STUDIO,
						mStudioDescLL.getVisibility() == View.GONE);
				break;
			case R.id.sgin_3_view:
				toggleTaskDescript(TaskNeed.TASK_SG_3,
						mSgin3DescLL.getVisibility() == View.GONE);
				break;
			case R.id.ask_friend_view:
				toggleTaskDescript(TaskNeed.TASK_ASK_FRIEND,
						mAskFriendDescLL.getVisibility() == View.GONE);
				break;
			case R.id.bind_phone_view:
				toggleTaskDescript(TaskNeed.TASK_BINDING_PHONE,
						mBindPhoneDescLL.getVisibility() == View.GONE);
				break;
			}
		}
	}

	class TaskActionClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Each button id maps to one task action.
			switch (v.getId()) {
			case R.id.do_sgin_tv:
				// The sign-in request is skipped only when the last response says today's checkin
				// is done. With no data loaded yet, it still tries.
				if (boxData == null || boxData.data == null
						|| boxData.data.checkin == null
						|| boxData.data.checkin.s != 1) {
					toSgin();
				}
				break;
			case R.id.huati_btn:
				showHuatiActivity();
				break;
			// The comment, accept and share buttons all open the same MainActivity route through
			// showPublicComment.
			case R.id.comment_photo_btn:
				showPublicComment();
				break;
			case R.id.accept_photo_btn:
				showPublicComment();
				break;
			case R.id.share_photo_btn:
				showPublicComment();
				break;
			case R.id.input_school_btn:
				showFinishUserInfo();
				break;
			case R.id.input_studio_btn:
				showFinishUserInfo();
				break;
			case R.id.sgin_3_btn:
				// The three-day button calls toSgin without the checkin check; updateUI already
				// disables it after today's sign-in.
				toSgin();
				break;
			case R.id.ask_friend_btn:
				showShareLayout();
				break;
			case R.id.bind_phone_btn:
				showBindPhone();
				break;
			}
		}
	}

	/**
	 * Does nothing when the user is logged out. Otherwise it reads the stored code for the current
	 * user id and requests a new one only when that code is empty. On code "0" the returned data
	 * becomes inviteCode and is saved under the same id, so later visits skip the request.
	 */
	private void initInviteCode() {
		if (YKApplication.getInstance().isLogin()) {
			// userId is captured here, so the async callback saves the code under the id that was
			// current when the request started.
			final String userId = YKApplication.getInstance().getUserInfo().data.id;
			inviteCode = YKApplication.getInstance()
					.getUserInviteCode(userId);
			if (TextUtils.isEmpty(inviteCode)) {
				YKRequesetApi.createInviteCode(new RequestCallback(this) {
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
						SelfFragment.InviteCode bean = new Gson().fromJson(content,
								SelfFragment.InviteCode.class);
						if (bean != null) {
							if ("0".equals(bean.code)) {
								inviteCode = bean.data;
								YKApplication.getInstance().saveInviteCode(
										inviteCode, userId);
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
	 * Sends each of the six platform entries to shareToPlat with a freshly built invite text, but
	 * only while the user is logged in. When logged out, a tap does nothing.
	 */
	public class ShareOnClickListener implements OnClickListener {

		/**
		 * These field initializers run once, when createShareDialog() builds the listener.
		 * shareText is rebuilt from inviteCode on every click, so a code that arrives later
		 * from createInviteCode() still reaches this text.
		 */
		private String imagePath = YKConstance.APP_TEMP_PATH
				+ "ShareImage.jpg";
		private String shareText = String.format(
				"我在玩艺考帮,注册填写邀请码:%s,下载有惊喜哦!", inviteCode);

		@Override
		public void onClick(View v) {
			shareText = String.format(
					"我在玩艺考帮,注册填写邀请码:%s,下载有惊喜哦!", inviteCode);

			switch (v.getId()) {
			case R.id.weixin_view:
				if (checkLogin()) {
					shareToPlat(ShareSDK.getPlatform(Wechat.NAME), shareText);
				}
				break;
			case R.id.friend_view:
				if (checkLogin()) {
					shareToPlat(
							ShareSDK.getPlatform(WechatMoments.NAME),
							shareText);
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
					shareToPlat(
							ShareSDK.getPlatform(TencentWeibo.NAME),
							shareText);
				}
				break;
			}
		}
	}

	/**
	 * Configures the shared OnekeyShare once with title, links, site, notification icon and the
	 * last known location. setSilent(true) makes it share straight to the chosen platform without
	 * its editing page.
	 */
	private void initOnekeyShare() {
		mOnekeyShare = new OnekeyShare();
		mOnekeyShare.setNotification(R.drawable.ic_launcher,
				getString(R.string.app_name));
		mOnekeyShare.setTitle("艺考帮,你身边的美术老师");
		mOnekeyShare.setUrl("http://taskbox.example");
		mOnekeyShare.setTitleUrl("http://taskbox.example");
		mOnekeyShare.setSite(getString(R.string.app_name));
		mOnekeyShare.setSiteUrl("http://taskbox.example");

		// getLastLocation() supplies latitude at index 0 and longitude at index 1 as strings. If
		// either is null or not a number, Float.parseFloat throws here.
		final String lat = YKApplication.getInstance().getLastLocation()[0];
		final String lon = YKApplication.getInstance().getLastLocation()[1];

		mOnekeyShare.setLatitude(Float.parseFloat(lat));
		mOnekeyShare.setLongitude(Float.parseFloat(lon));

		mOnekeyShare.setSilent(true);

		// Runs as each share is prepared. For Wechat it sets share type 1, and in every case it
		// posts to mHandler to close the loading dialog and the share dialog.
		mOnekeyShare.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				LogUtil.i(TAG, platform.getName() + ":onShare()");
				if (platform.getName().equals(Wechat.NAME)) {
					paramsToShare.setShareType(1);
				}

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						CommonUtils.UIHelp.closeLoadingDialog();
						shareDialog.dismiss();
					}
				});
			}
		});

		mOnekeyShare.setCallback(new CusPlatSharaListener());
	}

	/**
	 * Logs and returns early on a null platform. Otherwise it posts the loading dialog, builds
	 * mOnekeyShare on first use, and then sets text, URL and target platform before show().
	 */
	private void shareToPlat(Platform platform, final String shareText) {

		if (platform == null) {
			LogUtil.e(TAG, "平台信息为空");
			return;
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				CommonUtils.UIHelp.showLoadingDialog(EarnYidouActivity.this,
						"分享中...", true);
			}
		});

		LogUtil.i(TAG, "分享到:" + platform.getName() + ";text=" + shareText);

		if (mOnekeyShare == null) {
			initOnekeyShare();
		}

		// These per-share setters run after initOnekeyShare, so their values replace the defaults
		// set there, including the URL.
		mOnekeyShare.setText(shareText);
		mOnekeyShare.setUrl("http://www.taskbox.example");
		mOnekeyShare.setPlatform(platform.getName());

		mOnekeyShare.show(this);
	}

	private boolean checkLogin() {
		return YKApplication.getInstance().isLogin();
	}

	/**
	 * Every outcome, whether error, success or cancel, ends the same way: the loading dialog and
	 * share dialog are closed through mHandler, which keeps the UI calls on the handler's thread.
	 */
	class CusPlatSharaListener implements PlatformActionListener {

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			LogUtil.e(TAG, platform.getName() + "分享失败");
			// The platform name and stack trace are logged for diagnosis; the user sees no error
			// message, only the dialogs closing.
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
}
