/*
 * Shows a progress screen that follows broadcasts sent under an action name passed in the
 * ProgressAction extra. A receiver registered in initViews copies each broadcast's Progress, Total
 * and ProgressStatu values into a Handler message. The Handler then updates the bar and percent
 * text on the main thread. The screen cannot be left with back; it finishes with RESULT_OK only
 * after a broadcast carries status END, and it unregisters the receiver in onDestroy.
 */
package com.elrovo.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrovo.artist.R;

public class StickyProgressDialog extends Activity {
	public static final String PROGRESS_ACTION = "ProgressAction";
	public static final String PROGRESS_STATU = "ProgressStatu";
	public static final String FILE_PATH = "FilePath";
	/**
	 * START is also used as the Handler message what; END is only compared against the broadcast
	 * status.
	 */
	public static final int START = 0;
	public static final int END = 1;
	public static final int INTENT_CODE = 18;

	private ProgressBar mProgressPB;
	private TextView mProgressSizeTV;
	private String mProgressAction;
	/**
	 * Latest status from a broadcast, -1 until one arrives. It is written by the receiver and read
	 * when the Handler processes the message.
	 */
	private int statu = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_tip_layout);
		initViews();
	}

	private Handler mHandler;

	private void initViews() {
		if (getIntent() != null) {
			mProgressAction = getIntent().getStringExtra(PROGRESS_ACTION);
		} else {
			Log.e("StickyProgressDialog", "PROGRESS_ACTION 参数为空!");
			finish();
		}
		boradCastReceiver = new ProgressBoradCastReceiver();
		// The filter uses the caller-chosen action, so only broadcasts with exactly that action
		// reach this screen.
		registerReceiver(boradCastReceiver, new IntentFilter(mProgressAction));
		mProgressPB = (ProgressBar) findViewById(R.id.progress_bar);
		mProgressSizeTV = (TextView) findViewById(R.id.progress_Text);
		mProgressSizeTV.setText("正在获取下载资源");
		// Assigned in the same main-thread call as registration. Broadcasts to this receiver are
		// delivered on the main thread, so none can reach onReceive before mHandler is set.
		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case START:
					int total = msg.arg2;
					int progress = msg.arg1;
					// Progress is treated as a ready-made percentage against a fixed max of 100,
					// and Total only decides whether text is shown. For example, Progress 42 with
					// Total 5000 puts the bar at 42 and shows "42%". With Total 0 the bar moves
					// but the text stays "正在获取下载资源".
					StickyProgressDialog.this.mProgressPB.setMax(100);
					StickyProgressDialog.this.mProgressPB.setProgress(progress);
					if (total > 0) {
						StickyProgressDialog.this.mProgressSizeTV
								.setText(progress + "%");
					}
					// Finishing waits for a broadcast with status END, and the bar is updated from
					// that same broadcast first.
					if (statu == END) {
						StickyProgressDialog.this.setResult(RESULT_OK);
						StickyProgressDialog.this.finish();
					}
					break;
				}
			};
		};
	}

	private ProgressBoradCastReceiver boradCastReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initViews.
		unregisterReceiver(boradCastReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always swallowed, so a status END broadcast is the only way this screen closes
		// itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	class ProgressBoradCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(mProgressAction)) {
				Message msg = mHandler.obtainMessage();
				// Missing extras read as 0 for progress and total, and as -1 for status.
				msg.arg1 = intent.getIntExtra("Progress", 0);
				msg.arg2 = intent.getIntExtra("Total", 0);
				statu = intent.getIntExtra(PROGRESS_STATU, -1);
				msg.what = START;
				mHandler.sendMessage(msg);
			}
		}
	}
}
