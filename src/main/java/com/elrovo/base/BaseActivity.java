/*
 * Supplies shared behavior for activities that extend it. onCreate hides the title bar, adds the
 * activity to YKApplication's list, measures the screen width, and subscribes to a network-change
 * broadcast and to EventBus; onDestroy undoes each of these. It opens user, teacher or
 * organization centers chosen by a user's itr value and builds confirm and delete dialogs sized
 * from the screen width. A login prompt goes through YKDialogActivity and comes back via
 * onActivityResult. Page time is reported to Umeng under the title field, and toast, loading and
 * UI events from EventBus are shown on the main thread.
 */
package com.elrovo.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshFallsListView;
import com.lee.pullrefresh.ui.PullToRefreshGridView;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.elrovo.activitys.OrganizationCenterActivity;
import com.elrovo.activitys.TeacherCenterActivity;
import com.elrovo.activitys.UserCenterActivity;
import com.elrovo.artist.LoginActivity;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.dialog.YKDialogActivity;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.event.ShowUIEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class BaseActivity extends Activity {
	public static final int REFRESH = 0;
	public static final int MORE = 1;
	/**
	 * Screen width in pixels from getPICSize, filled in onCreate and used to size the confirm
	 * dialog.
	 */
	public int PIC_WIDTH;
	public Dialog mConfrimDialog;
	public Dialog mDeleteItemDialog;
	public int mLoadMode = REFRESH;
	/**
	 * Static and reassigned in each onResume, so it holds the simple class name of the most
	 * recently resumed activity, shared by all of them.
	 */
	public static String TAG;

	public Handler mHandler;
	private NetStatuReceiver mNetStatuReceiver;
	private SystemBarTintManager mTintManager;
	/**
	 * Page name passed to Umeng in onResume and onPause. It stays null unless a subclass assigns
	 * it.
	 */
	protected String title;
	/**
	 * Kept in step with the pull-to-refresh footer by the setHasMoreData overloads.
	 */
	public boolean hasMore = true;// 默认有更多数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, so subclasses need to call
		// super.onCreate before setting their layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		YKApplication.getInstance().addActivity(this);
		PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x;// 获得屏幕宽度
		mHandler = new Handler();
		mNetStatuReceiver = new NetStatuReceiver();
		// Each instance registers its own receiver here and unregisters it in onDestroy.
		registerReceiver(
				mNetStatuReceiver,
				new IntentFilter("com.elrovo.artist.NetworkChangedAction"));
		// Registration is what routes posted events to the onEventMainThread handlers below.
		// Unregistering in onDestroy stops a finished activity from receiving them.
		EventBus.getDefault().register(this);
		MobclickAgent.openActivityDurationTrack(true);
	}

	/**
	 * The result is set before finish so the caller's onActivityResult receives both code and
	 * intent.
	 */
	public void _DestorySelf(int code, Intent in) {
		setResult(code, in);
		finish();// 结束activity
	}

	public void _DestorySelf(int code) {
		_DestorySelf(code, null);
	}

	public class OnBackListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			_DestorySelf(RESULT_CANCELED);
			// Called after finish so the exit animation applies to this closing activity.
			overridePendingTransition(-1, R.anim.activity_off);// 返回动画
		}
	}

	/**
	 * A tap on one's own profile shows a toast only when showTip is true and the user is logged
	 * in. Every other tap opens the center matching user.itr.
	 */
	public class ShowUserCenterListener implements View.OnClickListener {
		private SimpleUser user;
		private int clickCount;
		private boolean showTip;

		@Override
		public void onClick(View v) {
			if (user != null) {
				String myUid = YKApplication.getInstance().getUserInfo().data.id;
				String uid = user.id;
				if (showTip && YKApplication.getInstance().isLogin() && myUid.equals(uid)) {
					// Example: clicks 1 to 5 show is_self. Click 6 exceeds 5, resets the count to
					// 0 and shows is_self_too, so the cycle repeats every six clicks.
					clickCount++;
					String tenMessage = getString(R.string.is_self);
					if (clickCount > 5) {
						clickCount = 0;
						tenMessage = getString(R.string.is_self_too);
					}
					EventBus.getDefault().post(new ShowToastEvent(tenMessage));
				} else {

					// itr 1 opens the teacher center and 2 the organization center; 0 or any
					// unknown value opens the user center.
					switch (user.itr) {
					case 0:
						showUserCenter(user);
						break;
					case 1:
						showTeacherCenter(user);
						break;
					case 2:
						showOrginazationCenter(user);
						break;
					default:
						showUserCenter(user);
						break;
					}
				}
			}
		}

		/**
		 * Without showTip the self check is skipped, and one's own profile opens like any other.
		 */
		public ShowUserCenterListener(SimpleUser user) {
			this.user = user;
		}

		public ShowUserCenterListener(SimpleUser user, boolean showTip) {
			this.user = user;
			this.showTip = showTip;
		}
	}

	public int getResColor(int colorId) {
		return getResources().getColor(colorId);
	}

	public Drawable getImageDrawable(int res) {
		return getResources().getDrawable(res);
	}

	/**
	 * From KitKat up this makes the status and navigation bars translucent and tints the status
	 * bar; on older versions it does nothing.
	 */
	public void initStatuBar(int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// The tint manager is created once and reused, so later calls only change the color.
			if (mTintManager == null) {
				mTintManager = new SystemBarTintManager(this);
				mTintManager.setStatusBarTintEnabled(true);
				mTintManager.setNavigationBarTintEnabled(false);
			}
			mTintManager.setStatusBarTintColor(color);
		}
	}

	/**
	 * Each overload sets the widget footer and the hasMore field together, so paging checks read
	 * the same value the list shows.
	 */
	public void setHasMoreData(PullToRefreshListView pullToRefreshListView,
			boolean hasMoreData) {
		pullToRefreshListView.setHasMoreData(hasMoreData);
		hasMore = hasMoreData;
	}

	public void setHasMoreData(PullToRefreshGridView pullToRefreshGridView,
			boolean hasMoreData) {
		pullToRefreshGridView.setHasMoreData(hasMoreData);
		hasMore = hasMoreData;
	}

	public void setHasMoreData(PullToRefreshFallsListView pullToRefreshGridView,
							   boolean hasMoreData) {
		pullToRefreshGridView.setHasMoreData(hasMoreData);
		hasMore = hasMoreData;
	}

	/**
	 * 跳转到用户中心
	 *
	 * @param user
	 *            :跳转的id 和类别
	 */
	public void showUserCenter(SimpleUser user) {
		// Each center reads the user under its own extra key: "VUserInfo", "TeacherBean" or
		// "SimpleUser".
		startActivity(new Intent(this, UserCenterActivity.class).putExtra("VUserInfo", user).setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public void showTeacherCenter(SimpleUser data) {
		startActivity(new Intent(this, TeacherCenterActivity.class).putExtra("TeacherBean", data).setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public void showOrginazationCenter(SimpleUser data) {
		startActivity(new Intent(this, OrganizationCenterActivity.class).putExtra("SimpleUser", data).setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public void showDeleteItemDialog(String title, final View.OnClickListener onDeleteClick) {
		// A new dialog is built on every call and stored in mDeleteItemDialog, replacing the
		// previous reference.
		mDeleteItemDialog = createDeleteItemDialog(title, null, onDeleteClick);
		if (mDeleteItemDialog.isShowing()) {
			mDeleteItemDialog.dismiss();
		}
		mDeleteItemDialog.show();
	}

	public void showDeleteItemDialog(String title, String deleteTip, final View.OnClickListener onDeleteClick) {
		mDeleteItemDialog = createDeleteItemDialog(title, deleteTip, onDeleteClick);
		if (mDeleteItemDialog.isShowing()) {
			mDeleteItemDialog.dismiss();
		}
		mDeleteItemDialog.show();
	}

	/**
	 * The delete text only calls onDeleteClick, so that listener must dismiss the dialog itself,
	 * for example through mDeleteItemDialog. Only the close icon dismisses it here.
	 */
	private Dialog createDeleteItemDialog(String title, String actionTitle, final View.OnClickListener onDeleteClick) {
		final Dialog dialog = new Dialog(this);
		View view = LayoutInflater.from(this).inflate(R.layout.delete_item_dialog_layout, null);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		// The width is 0.7 of the screen width, so a 1080 px screen gives 756 px.
		dialogWindow.setLayout((int) (CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x * 0.7), WindowManager.LayoutParams.WRAP_CONTENT);
		dialogWindow.setGravity(Gravity.CENTER);
		view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		TextView tv = (TextView) view.findViewById(R.id.title_tv);
		tv.setText(title);
		TextView actionTv = (TextView) view.findViewById(R.id.delete_tv);
		// An empty actionTitle keeps the delete text defined in the layout.
		if (!TextUtils.isEmpty(actionTitle)) {
			actionTv.setText(actionTitle);
		}
		actionTv.setOnClickListener(onDeleteClick);
		return dialog;
	}

	public void showConfrimDialog(String message, View.OnClickListener onConfrimListener) {
		mConfrimDialog = createConfrimDialog(message, onConfrimListener);
		if (mConfrimDialog.isShowing()) {
			mConfrimDialog.dismiss();
		}
		mConfrimDialog.show();
	}

	/**
	 * As with the delete dialog, the confirm button only runs onConfrimListener and leaves
	 * dismissal to it, while cancel dismisses.
	 */
	private Dialog createConfrimDialog(String message, View.OnClickListener onConfrimListener) {
		final Dialog mDialog = new Dialog(this);
		View mRootView = LayoutInflater.from(this).inflate(
				R.layout.common_dialog_layout, null);
		mDialog.setContentView(mRootView);
		TextView mTitleTV = (TextView) mRootView.findViewById(R.id.dialog_title_tv);
		TextView mMessageTV = (TextView) mRootView.findViewById(R.id.dialog_message_tv);
		Button mCancelBtn = (Button) mRootView.findViewById(R.id.cancel_btn);
		Button mConfrimBtn = (Button) mRootView.findViewById(R.id.confrim_btn);
		mTitleTV.setText("温馨提示");
		mMessageTV.setText(message);
		mConfrimBtn.setOnClickListener(onConfrimListener);
		mCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
			}
		});
		Window dialogWindow = mDialog.getWindow();
		dialogWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		// Uses PIC_WIDTH from onCreate: a 1080 px screen gives an 864 px dialog.
		dialogWindow.setLayout((int) (PIC_WIDTH * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
		dialogWindow.setGravity(Gravity.CENTER);
		return mDialog;
	}

	public void showLoginActivity() {
		// CLEAR_TOP closes activities above an existing LoginActivity in the task instead of
		// stacking another copy.
		startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	public void showLoginDialog() {
		// Request code 35 ties this prompt to the check in onActivityResult; only a confirm
		// (RESULT_OK) goes on to the login screen.
		startActivityForResult(new Intent(this, YKDialogActivity.class)
				.putExtra("TaskCode", YKDialogActivity.CONFRIM_OR_CANCEL_TASK).putExtra("TaskMessage", getString(R.string.login_tip))
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 35);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 35 && resultCode == RESULT_OK) {
			showLoginActivity();
		}
	}

	/**
	 * Fetched lazily by the three input methods below and kept for the activity's life.
	 */
	private InputMethodManager inputMethodManager;

	public void showInputWindow(View fourceView) {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		}
		inputMethodManager.showSoftInput(fourceView, InputMethodManager.SHOW_FORCED);
	}

	public void toggleInputWindow(View fourceView) {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		}
		// Uses the window-wide toggleSoftInput, forcing the keyboard when it shows, rather than
		// targeting the given view.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
	}

	public boolean isInputWindowShowing() {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		}
		// Reports the manager's overall isActive state, not whether a particular view holds the
		// keyboard.
		return inputMethodManager.isActive();
	}

	/**
	 * greenrobot EventBus calls methods named onEventMainThread on the main thread, choosing the
	 * handler by the event's parameter type.
	 */
	public void onEventMainThread(ShowToastEvent event) {
		if (event != null) {
			event.show();
		}
	}

	public void onEventMainThread(final ShowLoadingEvent event) {
		if (event != null) {
			// runOnUiThread runs the task at once when already on the main thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					event.showLoading();
				}
			});
		}
	}

	public void onEventMainThread(final ShowUIEvent event) {
		if (event != null) {
			event.show();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only TRIM_MEMORY_UI_HIDDEN, sent when the UI is no longer visible, triggers clearMemory;
		// other levels go only to the superclass.
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			clearMemory();
		}
	}

	/**
	 * Empty hook that subclasses can override to free memory when their UI is hidden.
	 */
	public void clearMemory() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors onCreate's registrations; the null check covers a receiver that was never
		// created.
		if (mNetStatuReceiver != null) {
			unregisterReceiver(mNetStatuReceiver);
		}
		EventBus.getDefault().unregister(this);
		YKApplication.getInstance().removeActivity(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest extras.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set before logging and analytics so TAG names the screen now in front.
		TAG = getClass().getSimpleName();
		LogUtil.i("BaseActivity", title + "onResume");
		// For Umeng to measure the page, onPageStart and onPageEnd must be paired with the same
		// title.
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.i("BaseActivity", title + "onPause");
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);
	}

	/**
	 * Empty hook that NetStatuReceiver calls when the network is available again.
	 */
	public void onNetWorkConnected() {

	}

	public void onNetWorkDistory() {
		// Posted through mHandler so the toast shows on the main thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				CommonUtils.UIHelp.showLongToast(R.string.network_disable);
			}
		});
	}

	/**
	 * 获取网络状态变化状态
	 */
	public class NetStatuReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The receiver reads network state from YKApplication rather than from the intent's
			// extras.
			if (action.equals("com.elrovo.artist.NetworkChangedAction")) {
				if (!YKApplication.getInstance().isNetworkAlive()) {
					onNetWorkDistory();
				} else {
					onNetWorkConnected();

				}
			}
		}

	}

}
