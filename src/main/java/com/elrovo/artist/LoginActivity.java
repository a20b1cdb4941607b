/*
 * Login screen that signs the user in either with an email or phone account and password, or
 * through QQ or Sina Weibo authorization obtained with ShareSDK. The location is read once at
 * creation and sent as latitude and longitude with every login request. Both paths call
 * YKRequesetApi.userLogin. A response with code "0" is completed with local fields, marked as
 * logged in, saved to the application, and followed by binding the JPush registration id. The user
 * then goes to the profile-completion screen when the server flags the account as new, to
 * MainActivity when IS_SHOW_MAIN was set, or back to the caller.
 */
package com.elrovo.artist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.elrovo.activitys.RegeditAccountRoleActivity;
import com.elrovo.activitys.WebSetContentActivty;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.utils.CommonUtils.StringUtil;
import com.elrovo.utils.CommonUtils.UIHelp;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.apache.http.Header;

public class LoginActivity extends BaseActivity {

	/**
	 * Intent extra. When it is true, a successful login for an existing account opens MainActivity
	 * instead of just closing this screen.
	 */
	public static final String IS_SHOW_MAIN = "IsShowMain";

	private TextView mTitleTV;
	private EditText mPassWordET;
	private EditText mAccountET;
	private TextView mToRegeditTV;
	private Button mRegeditOrLoginBtn;
	private View mQQLoginView;
	private View mSinaLoginView;
	private boolean isShowMain = false;
	/**
	 * Starts true so that cached third-party authorization is reused. It is set false when the
	 * server rejects a third-party login, which forces the platform login screen on the next
	 * attempt.
	 */
	private boolean isChekced = true;
	/**
	 * Both stay 0 when no location provider is enabled and no location is stored.
	 */
	private double lat = 0;
	private double lon = 0;

	/**
	 * Filled from the platform's stored authorization (token, user id, gender) before the
	 * third-party server login.
	 */
	String access_token = "";
	String openId = "";
	private String gender = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regedit_login_layout);
		initViews();
		initData();
	}

	private void initData() {
		if (getIntent() != null) {
			isShowMain = getIntent().getBooleanExtra(IS_SHOW_MAIN, false);
		}
		initLocation();
	}

	/**
	 * Picks the best enabled provider for fine accuracy, low power and no cost, and uses only its
	 * last known fix without requesting updates. A fresh fix is stored in the application. Without
	 * one, the coordinates stored there earlier are parsed back; for example ["31.2", "121.4"]
	 * becomes lat 31.2 and lon 121.4.
	 */
	private void initLocation() {
		LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		String provider = mLocationManager.getBestProvider(criteria, true);
		if (!TextUtils.isEmpty(provider)) {
			Location location = mLocationManager
					.getLastKnownLocation(provider);
			if (location != null) {
				lat = location.getLatitude();
				lon = location.getLongitude();
				YKApplication.getInstance().setLastLocation(
						String.valueOf(lat), String.valueOf(lon));
				LogUtil.i(TAG, "当前地理位置:LAT=" + lat + ";LON=" + lon);
			} else {
				LogUtil.e(TAG, "获取地理位置失败");
				String[] localPosi = YKApplication.getInstance()
						.getLastLocation();
				if (localPosi != null) {
					lat = Double.parseDouble(localPosi[0]);
					lon = Double.parseDouble(localPosi[1]);
				}
			}
		}
	}

	/**
	 * 显示注册界面
	 */
	private void showRegeditActivity() {
		// Opens the same RegeditAccountRoleActivity as showUserDetailInfo, but without a UserInfo
		// extra.
		startActivity(new Intent(this, RegeditAccountRoleActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	@Override
	protected void onResume() {
		title = "注册/登录";
		super.onResume();
	}

	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		mTitleTV = (TextView) findViewById(R.id.title_tv);
		mTitleTV.setText(R.string.login);
		mToRegeditTV = (TextView) findViewById(R.id.to_regedit_tv);
		mToRegeditTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showRegeditActivity();
			}
		});
		mPassWordET = (EditText) findViewById(R.id.pwd_et);
		mAccountET = (EditText) findViewById(R.id.email_et);

		// The saved account is prefilled only when it looks like an email or phone number, so
		// third-party user ids stored in the same field are not shown.
		UserInfo userInfo = YKApplication.getInstance().getUserInfo();
		mAccountET.setText("");
		if (userInfo != null && userInfo.data != null) {
			String account = userInfo.data.user;
			if (!TextUtils.isEmpty(account)) {
				if (StringUtil.isEmail(account)
						|| StringUtil.isPhoneNumber(account)) {
					mAccountET.setText(account);
				}
			}
		}
		mRegeditOrLoginBtn = (Button) findViewById(R.id.regedit_btn);
		mQQLoginView = findViewById(R.id.qq_login_icon);
		mSinaLoginView = findViewById(R.id.sina_login_icon);

		MyOnClickListener l = new MyOnClickListener();
		mRegeditOrLoginBtn.setOnClickListener(l);
		mQQLoginView.setOnClickListener(l);
		mSinaLoginView.setOnClickListener(l);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int getResColor(int resId) {
		return getResources().getColor(resId);
	}

	/**
	 * 显示首页
	 */
	private void showMain() {
		LogUtil.i(TAG, "showMain()");
		UIHelp.closeLoadingDialog();
		Intent intent = new Intent(this, MainActivity.class).setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
        finish();
	}

	/**
	 * Maps each view to a login type code: "0" for account and password, "1" for QQ, "2" for Sina
	 * Weibo.
	 */
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.regedit_btn:
				doLogin("0");
				break;
			case R.id.qq_login_icon:
				doLogin("1");
				break;
			case R.id.sina_login_icon:
				doLogin("2");
				break;
			default:
				break;
			}
		}
	}

	private void doLogin(String loginType) {
		if ("0".equals(loginType)) {
			officeAccountLogin();
		} else if ("1".equals(loginType)) {
			qqLogin();
		} else if ("2".equals(loginType)) {
			sinaLogin();
		}
	}

	private void qqLogin() {
		LogUtil.i(TAG, "QQ登录");
		Platform qzone = new QZone(this);
		checkAccessToken(qzone, "1");
	}

	private void sinaLogin() {
		LogUtil.i(TAG, "新浪微博登录");
		Platform sinaPlat = new SinaWeibo(this);
		checkAccessToken(sinaPlat, "2");
	}
 
	/**
	 * Sends this device's JPush registration id together with the server user id. The response is
	 * only logged.
	 */
	private void bindJPush(String uid) {
		String rid = JPushInterface.getRegistrationID(getApplicationContext());
		YKRequesetApi.bindPushId(uid, rid, new RequestCallback(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
			}
		});
	}

	/**
	 * 1、验证authInfo token是否已经授权
	 * 
	 * 2、已经授权直接调用Login，没有再刷新用户界面调用Login
	 * 
	 * @param plat
	 *            授权实体平台
	 * @param loginType
	 *            第三方平台标示
	 */
	private void checkAccessToken(Platform plat, String loginType) {
		// Reuses the platform's stored token only when it is still valid, a user id is stored, and
		// the last server login did not reject it. Otherwise the platform login is shown.
		if (plat.isAuthValid() && isChekced) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				/** 如果userId不为空就说明已经授权成功 */
				access_token = plat.getDb().getToken();
				openId = plat.getDb().getUserId();
				gender = plat.getDb().getUserGender();
				LogUtil.i(TAG, "性别：" + gender);
				doLogin(openId, access_token, loginType);
			} else {
				showPlatLogin(plat, loginType);
			}
		} else {
			showPlatLogin(plat, loginType);
		}
	}

	/**
	 * Asks Sina Weibo to follow a fixed account for the signed-in user. The result is only logged
	 * and does not affect login.
	 */
	private void followSina() {
		final String ykbName = "示例应用微博";
		Platform sinaPlat = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		sinaPlat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				LogUtil.e(TAG, "关注失败");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				LogUtil.i(TAG, "关注成功");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				LogUtil.i(TAG, "取消关注");
			}
		});
		sinaPlat.followFriend(ykbName);

	}

	/**
	 * 调用第三方登录接口
	 * 
	 * @param plat
	 *            第三方授权实体
	 * @param loginType
	 *            第三方平台标示
	 */
	private void showPlatLogin(Platform plat, final String loginType) {
		// The loading dialog opened by this event is closed in the error and cancel callbacks, and
		// on the server login path after completion.
		EventBus.getDefault().post(new ShowLoadingEvent(this, "登录跳转中..."));
		plat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform plat, int arg1, Throwable arg2) {
				LogUtil.e(TAG, plat.getName() + "登录失败");
				UIHelp.closeLoadingDialog();
			}

			@Override
			public void onComplete(Platform plat, int arg1,
					HashMap<String, Object> arg2) {
				LogUtil.i(TAG, plat.getName() + "登录成功");
				access_token = plat.getDb().getToken();
				openId = plat.getDb().getUserId();
				gender = plat.getDb().getUserGender();
				LogUtil.i(TAG, "性别：" + gender);
				// The follow-up work is handed to mHandler instead of running inside the platform
				// callback. Sina logins also trigger followSina first.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (loginType.equals("2")) {
							followSina();
						}
						doLogin(openId, access_token, loginType);
					}
				});
			}

			@Override
			public void onCancel(Platform plat, int arg1) {
				LogUtil.i(TAG, plat.getName() + "登录取消");
				UIHelp.closeLoadingDialog();
			}
		});
		plat.SSOSetting(false);
		// Starts the platform request whose outcome arrives in the listener set above.
		plat.showUser(null);
	}

	private void doLogin(final String openId, final String accessToken,
			final String loginType) {
		// An empty openId sends nothing and only logs an error.
		if (!TextUtils.isEmpty(openId)) {
			LogUtil.i(TAG, "第三方帐号登录到示例应用");
			// Third-party logins send the platform user id as the account, an empty password, the
			// platform code as the auth type, and the platform token.
			YKRequesetApi.userLogin(openId, "", loginType,
					accessToken, String.valueOf(lat),
					String.valueOf(lon), new RequestCallback(LoginActivity.this) {

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							YKApplication.getInstance().setLogin(false);
							LogUtil.e(TAG, content);
							UIHelp.closeLoadingDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							super.onSuccess(statusCode, headers, content);
							LogUtil.i(TAG, "userLogin:" + content.toString());
							// Parse failures and missing fields are printed, and the loading
							// dialog is closed.
							try {
								final UserInfo mInfo = new Gson().fromJson(
										content, UserInfo.class);
								// Code "0" means success. The record is completed locally with the
								// auth type, the mapped gender, the platform user id and the token
								// before it is saved.
								if ("0".equals(mInfo.code)) {
									mInfo.data.auth_type = loginType;
									// Gender "m" maps to "0". Any other value, including an empty
									// one, maps to "1".
									mInfo.data.gender = "m".equals(gender) ? "0" : "1";
									mInfo.data.user = openId;
									mInfo.data.access_token = accessToken;
									mInfo.isAutoLogin = true;
									YKApplication.getInstance().setLogin(true);
									YKApplication.getInstance().saveUserInfo(
											mInfo);
									bindJPush(mInfo.data.id);
									LogUtil.i(TAG, "第三方帐号登录成功");
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											UIHelp.showShortToast(R.string.login_success);
											// New accounts go to profile completion. showMain
											// closes the dialog itself, and in the remaining case
											// the screen ends with RESULT_OK.
											if ("1".equals(mInfo.data.is_new)) {
												UIHelp.closeLoadingDialog();
												showUserDetailInfo(mInfo);
											} else if (isShowMain) {
												showMain();
											} else {
												UIHelp.closeLoadingDialog();
												_DestorySelf(Activity.RESULT_OK);
											}
										}
									});
									YKApplication.getInstance().removeActivity(
											new WelcomeLoginActivity());
								} else {
									isChekced = false;
									LogUtil.e(TAG, mInfo.msg);
									UIHelp.closeLoadingDialog();
									UIHelp.showLongToast(mInfo.msg);
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								UIHelp.closeLoadingDialog();
								UIHelp.showLongToast("登录失败!");
							} catch (NullPointerException e) {
								e.printStackTrace();
								UIHelp.closeLoadingDialog();
								UIHelp.showLongToast("登录失败!");
							}
						}
					});
		} else {
			LogUtil.e(TAG, "第三方账户为空");
		}
	}

	/**
	 * 帐号登录
	 */
	private void officeAccountLogin() {
		if (checkInputInfo()) {
			UIHelp.showLoadingDialog(LoginActivity.this, "登录中...");
			String account = mAccountET.getText().toString();
			String authType = "0";
			// Phone numbers are sent with auth type "3". Anything else (an email) is sent with
			// "0".
			if (StringUtil.isPhoneNumber(account)) {
				authType = "3";
			}
			YKRequesetApi.userLogin(account, mPassWordET.getText()
					.toString(), authType, "", String.valueOf(lat),
					String.valueOf(lon), new RequestCallback(LoginActivity.this) {

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							UIHelp.closeLoadingDialog();
							YKApplication.getInstance().setLogin(false);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							super.onSuccess(statusCode, headers, content);
							LogUtil.i(TAG, "userLogin:" + content.toString());
							UserInfo mInfo = null;
							try {
								mInfo = new Gson().fromJson(content,
										UserInfo.class);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
							// A body that Gson cannot parse, or one that yields null, closes the
							// dialog and shows nothing else.
							if (mInfo == null) {
								UIHelp.closeLoadingDialog();
								return;
							}
							if ("0".equals(mInfo.code)) {
								mInfo.data.auth_type = "0";
								mInfo.data.user = mAccountET.getText()
										.toString();
								mInfo.isAutoLogin = true;
								YKApplication.getInstance().setLogin(true);
								YKApplication.getInstance().saveUserInfo(mInfo);
								bindJPush(mInfo.data.id);
								UIHelp.showShortToast(R.string.login_success);
								// Unlike the third-party path, this runs directly in the callback.
								// When IS_SHOW_MAIN is false, it closes the screen with finish()
								// and no result code.
								if ("1".equals(mInfo.data.is_new)) {
									showUserDetailInfo(mInfo);
								} else {
									if (isShowMain) {
										showMain();
									} else {
										finish();
									}
								}
							} else {
								// A non-"0" code shows the server's message. The dialog is closed
								// below on every parsed outcome.
								UIHelp.showLongToast(mInfo.msg);
							}
							UIHelp.closeLoadingDialog();
						}
					});
		} 
	}

	/**
	 * 验证用户登录输入信息合法性
	 */
	private boolean checkInputInfo() {
		// Checks run in order and stop at the first failure, each showing its own toast: an empty
		// account, then an account that is neither an email nor a phone number, then an empty
		// password.
		boolean valid = false;
		String userAccount = mAccountET.getText().toString();
		String pw = mPassWordET.getText().toString();

		if (TextUtils.isEmpty(userAccount)) {
			UIHelp.showLongToast(R.string.account_null);
		} else if (!StringUtil.isEmail(userAccount)
				&& !StringUtil.isPhoneNumber(userAccount)) {
			UIHelp.showShortToast(R.string.account_error);
		} else if (TextUtils.isEmpty(pw)) {
			UIHelp.showLongToast(R.string.pwd_is_null);
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 进入完善信息界面
	 */
	private void showUserDetailInfo(UserInfo info) {
		LogUtil.i(TAG, "FinishUserInfoHeadActivity()");
		// New accounts open RegeditAccountRoleActivity with the saved UserInfo under the
		// "UserInfo" extra.
		startActivity(new Intent(this, RegeditAccountRoleActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra(
						"UserInfo", info));
	}

	private void toWelcomeLogin() {
		startActivity(new Intent(this, WelcomeLoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void showUserAgreement() {
		startActivity(new Intent(this, WebSetContentActivty.class).putExtra("Title", "用户协议").putExtra("WebSet", "http://company.example/mobile/term.html").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
}
