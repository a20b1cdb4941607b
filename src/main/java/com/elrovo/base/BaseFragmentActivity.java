/*
 * Base activity for fragment screens that keeps each instance registered with YKApplication,
 * EventBus and a receiver for the app's network-change broadcast from onCreate until onDestroy.
 * The receiver checks connectivity through YKApplication and calls onNetWorkConnected or
 * onNetWorkDistory, which subclasses can override.
 */
package com.elrovo.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.elrovo.artist.R;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Static, so every activity shares one value; each onCreate overwrites it with the simple name
	 * of the class created most recently.
	 */
	public static String TAG;
	private Handler mHandler;
	private NetStatuReceiver mNetStatuReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT > 19){
		}
		mHandler = new Handler();
		YKApplication.getInstance().addActivity(this);
		// Window features must be requested before any content view is set, so subclasses call
		// setContentView only after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mNetStatuReceiver = new NetStatuReceiver();
		registerReceiver(mNetStatuReceiver, new IntentFilter("com.elrovo.artist.NetworkChangedAction"));
		// The fragments shown here post their toasts and loading dialogs on EventBus, as BaseActivity's screens do.
		EventBus.getDefault().register(this);
        MobclickAgent.openActivityDurationTrack(false);
		TAG = getClass().getSimpleName();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws.
		unregisterReceiver(mNetStatuReceiver);
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(ShowToastEvent event) {
		event.show();
	}

	public void onEventMainThread(ShowLoadingEvent event) {
		event.showLoading();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it instead of the launching one.
		setIntent(intent);
	}
	
	public void onNetWorkConnected(){
		
	}
	
	public void onNetWorkDistory(){
		// Posting to the Handler built on the main thread in onCreate runs the toast on that
		// thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				CommonUtils.UIHelp.showLongToast(R.string.network_disable);
			}
		});
	}
	
	public class NetStatuReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.elrovo.artist.NetworkChangedAction")) {
				// 相关硬件网络改变
				if (!YKApplication.getInstance().isNetworkAlive())
					onNetWorkDistory();
				else
					onNetWorkConnected();
			}
		}
	}
}
