/*
 * Binds three switches to the chat notification options from EMChatManager. Each change is
 * mirrored into per-user flags stored through YKApplication, keyed by the logged-in user's id.
 * Initial switch states come from those flags, and when message push is off all three switches
 * start closed whatever the ring and vibrate flags say. A list row opens the black-list screen.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.elrovo.artist.R;
import com.elrovo.artist.customview.CustomSwitchView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;

public class PrivateChatSettingActivity extends BaseActivity {

	private CustomSwitchView mRingNotifSwitch;
	private CustomSwitchView mVibrateNotifSwitch;
	private CustomSwitchView mMessagePushSwitch;
	private EMChatOptions emChatOptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_chat_setting_layout);
		
		initViews();
		
	}

	private void initViews() {
		findViewById(R.id.back_ib).setOnClickListener(new OnBackListener());
		
		emChatOptions = EMChatManager.getInstance().getChatOptions();
		mRingNotifSwitch = (CustomSwitchView) findViewById(R.id.private_chat_ring_switch);
		mVibrateNotifSwitch = (CustomSwitchView) findViewById(R.id.private_chat_vibrate_switch);
		mMessagePushSwitch = (CustomSwitchView) findViewById(R.id.private_chat_notifcation_switch);
		
		// The current user's id is read once, and the listeners below capture it, so every change
		// is saved for that user.
		final String uid = YKApplication.getInstance().getUserInfo().data.id;
		
		if(YKApplication.getInstance().isChatNotifcationOpend(uid)){
			mMessagePushSwitch.open();
			if(YKApplication.getInstance().isChatRingNotifOpend(uid)){
				mRingNotifSwitch.open();
			}else{
				mRingNotifSwitch.close();
			}
			if(YKApplication.getInstance().isChatVibrateNotifOpend(uid)){
				mVibrateNotifSwitch.open();
			}else{
				mVibrateNotifSwitch.close();
			}
		}else{
			mRingNotifSwitch.close();
			mVibrateNotifSwitch.close();
			mMessagePushSwitch.close();
		}
		
		// The push switch turns sound-and-vibrate notification and background notification on or
		// off together. The ring and vibrate switches each set a single option, and no listener
		// changes another switch.
		mMessagePushSwitch.setOnChangedListener(new CustomSwitchView.OnSwitchChangedListener() {
			
			@Override
			public void onChanged(boolean isOpen) {
				emChatOptions.setNotifyBySoundAndVibrate(isOpen);
				emChatOptions.setShowNotificationInBackgroud(isOpen);
				YKApplication.getInstance().setChatNotifcationOpen(uid, isOpen);
			}
		});
		mRingNotifSwitch.setOnChangedListener(new CustomSwitchView.OnSwitchChangedListener() {

			@Override
			public void onChanged(boolean isOpen) {
				emChatOptions.setNoticeBySound(isOpen);
                YKApplication.getInstance().setChatRingNotifOpen(uid,isOpen);
			}
		});
		mVibrateNotifSwitch.setOnChangedListener(new CustomSwitchView.OnSwitchChangedListener() {
			
			@Override
			public void onChanged(boolean isOpen) {
				emChatOptions.setNoticedByVibrate(isOpen);
                YKApplication.getInstance().setChatVibrateNotifOpen(uid,isOpen);
			}
		});
		
		findViewById(R.id.black_list_item).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP reuses a black-list activity already in the task by
				// closing the activities above it, rather than stacking a second copy.
				startActivity(new Intent(getBaseContext(), BlackNameListActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
	}
	
}
