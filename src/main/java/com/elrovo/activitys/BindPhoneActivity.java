/*
 * Binds a phone number to the signed-in user in two stages: the send button asks SMSSDK to text a
 * verification code to the typed number, and the bind button submits the typed code for that same
 * number. One EventHandler, registered in initViews, receives both SMSSDK results. Through
 * mHandler it either starts the resend countdown or calls doBindPhone, which sends the number to
 * the server with YKRequesetApi. When opened with IS_EDIT_USER_INFO, a successful bind continues
 * to EditUserInfoHeadActivity; otherwise the activity finishes with RESULT_OK.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import org.apache.http.Header;

/**
 * 绑定手机界面
 */
public class BindPhoneActivity extends BaseActivity {

	/**
	 * Intent extra key; when it is true the caller also supplies "UserInfo" and "StudengType",
	 * which are passed on after a successful bind.
	 */
	public static final String IS_EDIT_USER_INFO = "IsEditUserInfo";

	private boolean isEditInfo;

	private UserInfo mInfo;

	/** 绑定手机 */
	private Button mBindPhoneBtn;
	/** 发送验证码 */
	private Button mSendCodeBtn;
	/** 验证码 */
	private EditText mCheckCodeET;
	/** 入册号码 */
	private EditText mPhoneET;
	private EventHandler mEventHandler;
	/** 电话号码 */
	private String phoneNumb;
	/** 验证码 */
	private String checkCode;
	/** 获取验证码间隔时间 */
	private int duration = 60;

	private int schoolType;

	private Runnable seekTimeRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_phone_layout);
		initViews();
		initData();
	}

	private void initData() {
		if (getIntent() != null) {
			// Defaults to false when the extra is absent, so the plain flow finishes with
			// RESULT_OK instead of opening the edit screen.
			isEditInfo = getIntent().getBooleanExtra(IS_EDIT_USER_INFO, false);
		}
		if (isEditInfo) {
			mInfo = (UserInfo) getIntent().getSerializableExtra(
					"UserInfo");
			// Read only in edit mode and defaults to 13 when missing; showEditAddress forwards it
			// and mInfo unchanged.
			schoolType = getIntent().getIntExtra(
					"StudengType",
					13);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops SMSSDK from delivering results to this destroyed activity, and
		// removing the runnable stops the countdown from touching mSendCodeBtn afterwards.
		SMSSDK.unregisterEventHandler(mEventHandler);
		if (seekTimeRunnable != null) {
			mHandler.removeCallbacks(seekTimeRunnable);
		}
	}

	private void showEditAddress() {
		startActivity(new Intent(getBaseContext(),
				EditUserInfoHeadActivity.class)
				.putExtra("StudengType", schoolType)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.putExtra("UserInfo", mInfo));
	}

	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		((TextView) findViewById(R.id.title_tv)).setText("绑定手机");
		mPhoneET = (EditText) findViewById(R.id.phone_et);
		mCheckCodeET = (EditText) findViewById(R.id.chekc_code_et);
		mSendCodeBtn = (Button) findViewById(R.id.get_check_code_btn);
		mSendCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is saved here, and the bind button later submits this saved value
				// rather than whatever the field holds at that time.
				phoneNumb = mPhoneET.getText().toString();
				if (TextUtils.isEmpty(phoneNumb)) {
					CommonUtils.UIHelp.showShortToast(R.string.phone_null);
				} else if (!CommonUtils.StringUtil.isPhoneNumber(phoneNumb)) {
					CommonUtils.UIHelp.showShortToast(R.string.phone_error);
				} else if (BindPhoneActivity.this.duration != 60) {
					CommonUtils.UIHelp
							.showShortToast(R.string.is_sendding_checkcode);
				} else {
					CommonUtils.UIHelp.showLoadingDialog(BindPhoneActivity.this, "获取验证码中...", true);
					// Country code 86 is fixed; the outcome arrives in mEventHandler as
					// EVENT_GET_VERIFICATION_CODE.
					SMSSDK.getVerificationCode("86", phoneNumb);
				}
			}
		});
		mBindPhoneBtn = (Button) findViewById(R.id.bind_phone_btn);
		mBindPhoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkCode = mCheckCodeET.getText().toString();
				if (CommonUtils.StringUtil.isEmpty(checkCode)) {
					CommonUtils.UIHelp.showShortToast(R.string.check_code_hinit);
				} else {
					// Submits the number from the last send click; if no code was ever requested,
					// phoneNumb is still null.
					SMSSDK.submitVerificationCode("86", phoneNumb, checkCode);
				}
			}
		});
		// Receives both SMSSDK results, and each branch posts its UI work through mHandler instead
		// of touching views inside the callback itself.
		mEventHandler = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				super.afterEvent(event, result, data);
				if (result == SMSSDK.RESULT_COMPLETE) {
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								doBindPhone(phoneNumb);
							}
						});
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								CommonUtils.UIHelp.closeLoadingDialog();
								CommonUtils.UIHelp.showShortToast("验证码已成功发送到您的手机,请及时查收");
								seekTime();
							}
						});
					}
				} else if (result == SMSSDK.RESULT_ERROR) {
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								CommonUtils.UIHelp.showShortToast("验证码错误");
							}
						});
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								CommonUtils.UIHelp.closeLoadingDialog();
								CommonUtils.UIHelp.showShortToast("获取验证码失败,请重试");
							}
						});
					}
				}

			}
		};
		SMSSDK.registerEventHandler(mEventHandler);
	}

	private void doBindPhone(String phoneNumb) {
		// Takes the user id from the application singleton, so a signed-in user with data must
		// already be loaded.
		UserInfo.Data userInfo = YKApplication.getInstance().getUserInfo().data;
		YKRequesetApi.updateMobilePhone(userInfo.id, phoneNumb,
				new RequestCallback(this) {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						BaseBean bean = new Gson().fromJson(content,
								BaseBean.class);
						if (bean != null) {
							// Code "0" marks success; any other code shows the server's msg and
							// keeps the activity open so the user can retry.
							if ("0".equals(bean.code)) {
								if (isEditInfo) {
									showEditAddress();
								} else {
									CommonUtils.UIHelp.showShortToast("手机号码绑定成功！");
									_DestorySelf(RESULT_OK);
								}
							} else {
								CommonUtils.UIHelp.showShortToast(bean.msg);
							}
						} else {
							// Gson returns null for empty content, and that case is only logged.
							LogUtil.e(TAG, content);
						}
					}
				});

	}

	/**
	 * 
	 * seekTime: 验证码重发倒计时
	 */
	private void seekTime() {
		// Each call lowers duration by one, shows it on the button and reschedules itself a second
		// later. Starting from 60 the button shows 59, 58 and so on down to 1. At 0 the value
		// resets to 60 and the label returns, which allows sending again.
		duration--;

		// The runnable is created once and reused, so removeCallbacks here and in onDestroy can
		// cancel the pending post.
		if (seekTimeRunnable == null) {
			seekTimeRunnable = new Runnable() {
				@Override
				public void run() {
					seekTime();
				}
			};
		}

		mSendCodeBtn.setText(String.valueOf(duration));
		if (duration == 0) {
			duration = 60;
			mSendCodeBtn.setText("获取验证码");
			mHandler.removeCallbacks(seekTimeRunnable);
		} else {
			mHandler.postDelayed(seekTimeRunnable, 1000);
		}
	}
}
