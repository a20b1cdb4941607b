/*
 * Routes push broadcasts from the JPush SDK. When a notification is opened, it launches
 * MainActivity with the item described in the notification's JSON extra. When a message or
 * notification is received, it sends an app-wide "NewMessageAction" broadcast with MessageCode
 * "-1".
 */
package com.elrovo.artist.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.elrovo.artist.MainActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.utils.LogUtil;

public class JPushReceiver extends BroadcastReceiver {
	public static final String TAG = "JPushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		LogUtil.i(TAG, intent.toString());
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			Bundle bundle = intent.getExtras();
			String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);// 标题
			String alert = bundle.getString(JPushInterface.EXTRA_ALERT);
			int notificationID = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID, -1);
			String MSGID = bundle.getString(JPushInterface.EXTRA_MSG_ID);
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// Gson yields null for a missing or empty extra, so the null check below skips the
			// launch rather than opening MainActivity without an item.
			ExtraBean bean = new Gson().fromJson(extra, ExtraBean.class);
			if (bean != null) {
				LogUtil.i(TAG, "type= " + bean.type + ";id= " + bean.obj_id + ";pic= " + bean.pic + ";title= " + title);
				// A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required
				// to start MainActivity from here.
				context.startActivity(new Intent(context, MainActivity.class).putExtra("Obj_ID", bean.obj_id)
						.putExtra("Title", title).putExtra("Pic", bean.pic).putExtra("Type", bean.type)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)
				|| JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			YKApplication.getInstance()
					.sendBroadcast(
							new Intent("com.elrovo.artist.NewMessageAction").putExtra("MessageCode",
									"-1"));
		}
	}

	/**
	 * Gson fills these fields by name, so the JSON keys must be exactly "type", "obj_id" and
	 * "pic".
	 */
	class ExtraBean {
		public int type;
		public String obj_id;
		public String pic;
	}
}
