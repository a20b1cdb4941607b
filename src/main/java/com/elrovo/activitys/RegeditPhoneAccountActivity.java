/*
 * Runs an Android sign-up screen that either registers a phone account after SMS verification or
 * signs in through QQ or Sina Weibo using ShareSDK. In the phone flow, the get-code button asks
 * SMSSDK to send a code, and the SMSSDK event handler registered in initViews starts a countdown
 * once the code is sent. A successful code submission then leads to doRegeditAccount, which
 * registers with the server and opens the user detail screen. In the third-party flow,
 * checkAccessToken reuses a stored session or shows platform authorization; platLogin then sends
 * the openId and token to the server, saves the returned user, binds the push ID and opens the
 * detail or main screen. The latitude and longitude read once in initData go with both server
 * requests, and SDK callbacks post their UI work through mHandler.
 */
package com.elrovo.activitys;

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
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.MainActivity;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * 文件描述：注册手机帐号界面
 */
public class RegeditPhoneAccountActivity extends BaseActivity {
    /**
     * Intent extra keys that initData reads to fill role and isOrgani.
     */
    public static final String ROLE = "Role";
    public static final String IS_ORGANI = "IsOrgani";

    /**
     * Login-type codes sent to the server and stored as auth_type; platLogin's re-authorization
     * branch compares against the same literals "1" and "2".
     */
    private static final String QQ = "1";
    private static final String SINA = "2";

    /**
     * When true, initData hides the third-party login area, so only phone registration is offered.
     */
    private boolean isOrgani;
    private String role;

    private View mOtherPlatLoginView;
    private EditText mPhoneET;
    private EditText mPwdET;
    private EditText mCheckCodeET;
    private Button mCheckCodeBtn;
    /**
     * Registered with SMSSDK in initViews and unregistered in onDestroy, so callbacks stop once
     * the screen is gone.
     */
    private EventHandler mEventHandler;
    /**
     * Built lazily on the first seekTime call and reused for every later tick, so removeCallbacks
     * can cancel the exact instance that was posted.
     */
    private Runnable seekTimeRunnable;
    private int schoolType;
    /**
     * Seconds left on the get-code countdown. The value 60 means no countdown is running, which
     * the get-code click handler checks to block repeated requests.
     */
    private int duration = 60;

    /**
     * Stay 0.0 when initLocation finds no fix, and are then sent as "0.0" in both server requests.
     */
    double lat;
    double lon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regedit_phone_account_layout);
        initViews();
        initData();
    }

    /**
     * Filled either from the platform's stored data in checkAccessToken or in the authorization
     * callback, then read during platLogin; gender is only compared with "m" there.
     */
    private String access_token;
    private String openId;
    private String gender;
    /**
     * The platform most recently passed to checkAccessToken or showPlatLogin; platLogin removes
     * its stored account when the server answers "-3".
     */
    private Platform currPlat;

    private void initData() {

        if (getIntent() != null) {
            // schoolType falls back to 13 when the extra is absent and is only forwarded to
            // EditUserInfoHeadActivity.
            schoolType = getIntent().getIntExtra("StudengType", 13);
            role = getIntent().getStringExtra(ROLE);
            isOrgani = getIntent().getBooleanExtra(IS_ORGANI, false);
        }

        if (isOrgani)
            mOtherPlatLoginView.setVisibility(View.GONE);
        // Runs after the extras are read, so lat and lon are set before any click can trigger a
        // server request.
        initLocation();
    }

    private void qqLogin() {
        Platform qzon = new QZone(this);
        checkAccessToken(qzon, QQ);
    }

    private void sinaLogin() {
        Platform sina = new SinaWeibo(this);
        checkAccessToken(sina, SINA);
    }

    /**
     *
     * @param loginType 1 qq
     *                  2 sina
     */
    private void checkAccessToken(Platform plat,String loginType) {

        currPlat = plat;
        // A valid session with a non-empty user id skips the authorization screen and logs in with
        // the stored token; any other case falls through to showPlatLogin.
        if (plat.isValid()) {
            String userId = plat.getDb().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                LogUtil.i(TAG,"自动登录");
                CommonUtils.UIHelp.showLoadingDialog(this, "用户信息已存在，自动登录中...", true);
                access_token = plat.getDb().getToken();
                openId = plat.getDb().getUserId();
                gender = plat.getDb().getUserGender();
                LogUtil.i(TAG,"性别："+gender);

                platLogin(openId, access_token,loginType);
                return;
            }
        }

        // This dialog stays open through authorization and is closed by the listener's error or
        // cancel callbacks, or later by platLogin's result handling.
        CommonUtils.UIHelp.showLoadingDialog(this, "登录中...", true);

        showPlatLogin(plat, loginType);

    }

    private void showPlatLogin(final Platform plat, final String loginType) {
        currPlat = plat;
        // Replaces any listener already on this Platform object; the server login is posted to
        // mHandler instead of running inside the SDK callback.
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                LogUtil.e(TAG, platform.getName() + "登录失败:" + throwable.getMessage());
                CommonUtils.UIHelp.closeLoadingDialog();
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                LogUtil.i(TAG, platform.getName() + "登录成功");
                access_token = platform.getDb().getToken();
                openId = platform.getDb().getUserId();
                gender = platform.getDb().getUserGender();
                LogUtil.i(TAG,"性别："+gender);

                // Only Sina logins trigger the follow request, and its outcome is only logged, so
                // it never blocks the login below.
                if (loginType.equals(SINA)) {
                    followSina();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        platLogin(openId, access_token, loginType);
                    }
                });

            }

            @Override
            public void onCancel(Platform platform, int i) {
                LogUtil.i(TAG, plat.getName() + "登录取消");
                CommonUtils.UIHelp.closeLoadingDialog();
            }
        });
        // Set before showUser, which starts authorization and profile fetching; the listener above
        // receives the result.
        plat.SSOSetting(true);
        plat.showUser(null);
    }

    private void platLogin(final String openId, final String accessToken, final String loginType) {
        // Without an openId no request is made and only an error is logged.
        if (!TextUtils.isEmpty(openId)) {
        LogUtil.i(TAG,"第三方帐号登录到示例应用");
        // The empty second argument is the password, since third-party accounts log in by openId
        // and token.
        YKRequesetApi.userLogin(openId, "", loginType, accessToken,
                String.valueOf(lat), String.valueOf(lon),
                new RequestCallback(this) {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        LogUtil.e(TAG, content);
                        CommonUtils.UIHelp.closeLoadingDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        super.onSuccess(statusCode, headers, content);
                        LogUtil.i(TAG, "platUserLogin:" + content.toString());

                        final UserInfo mInfo = new Gson().fromJson(content, UserInfo.class);
                        // A null parse result or any code other than "0" goes to the failure
                        // branch below.
                        if (mInfo != null && "0".equals(mInfo.code)) {
                            mInfo.data.auth_type = loginType;
                            // "m" maps to "0" and anything else, including a null gender, maps to
                            // "1"; for example, "f" is stored as "1".
                            if ("m".equals(gender)) {
                                mInfo.data.gender = "0";
                            }else {
                                mInfo.data.gender = "1";
                            }
                            mInfo.data.user = openId;
                            mInfo.data.role = role;
                            mInfo.data.pwd = "";//第三方登录 密码传空
                            mInfo.data.access_token = accessToken;//第三方登录access_token
                            //第三方登录成功，保存用户信息
                            mInfo.isAutoLogin = true;//第三方自动登录
                            // Login state and the user are saved before binding push and
                            // navigating, so the next screen can read them from YKApplication.
                            YKApplication.getInstance().setLogin(true);
                            YKApplication.getInstance().saveUserInfo(mInfo);
                            //绑定极光推送
                            bindJPush(mInfo.data.id);

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtils.UIHelp.showShortToast("登录成功");
                                    // An is_new value of "1" opens the profile editor; any other
                                    // value goes straight to the main screen.
                                    if ("1".equals(mInfo.data.is_new)) {//是否新用户
                                        showUserDetailInfo(mInfo);
                                    } else {
                                        showMain();
                                    }
                                }
                            });


                        } else {
                            if (mInfo != null) {
                                CommonUtils.UIHelp.showTopTost(mInfo.msg);
                            }
                            // 登录失败后不再自动登录
                            UserInfo info = new UserInfo();
                            info.isAutoLogin = false;
                            info.data.user = YKApplication.getInstance().getUserInfo().data.user;
                            YKApplication.getInstance().setLogin(false);
                            YKApplication.getInstance().saveUserInfo(info);

                            //错误码为-3时移除授权并重新授权
                            if (mInfo != null && "-3".equals(mInfo.code)) {
                                currPlat.removeAccount();
                                if ("1".equals(loginType)) {
                                    showPlatLogin(new QZone(getBaseContext()), loginType);
                                }else if ("2".equals(loginType)) {
                                    showPlatLogin(new SinaWeibo(getBaseContext()), loginType);
                                }
                            }
                        }
                        // Reached after both branches, so the dialog closes on every parsed
                        // response, including the "-3" case while re-authorization is starting.
                        CommonUtils.UIHelp.closeLoadingDialog();

                    }
                });
            } else {
                LogUtil.e(TAG,"第三方账户为空");
            }
    }

    private void showMain() {
        LogUtil.i(TAG, "showMain()");
        CommonUtils.UIHelp.closeLoadingDialog();
        // FLAG_ACTIVITY_CLEAR_TOP together with finish() keeps this registration screen out of the
        // back stack.
        startActivity(new Intent(getBaseContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        this.finish();
    }

    /**
     * 关注新浪微博
     */
    private void followSina() {
        final String ykbName = "示例应用官方账号";//你要关注的新浪微博
        // Uses the shared Sina platform from ShareSDK rather than the instance used for login; all
        // three outcomes are only logged.
        Platform sinaPlat = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        sinaPlat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                LogUtil.e(TAG, "关注失败");
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                LogUtil.i(TAG, "关注成功");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                LogUtil.i(TAG, "取消关注");
            }
        });
        sinaPlat.followFriend(ykbName);
    }

    /**
     * 绑定极光推送
     */
    private void bindJPush(String uid) {
        // The push registration ID is sent to the server together with the user id from the login
        // response; the reply is only logged.
        String rid = JPushInterface.getRegistrationID(getApplicationContext());
        YKRequesetApi.bindPushId(uid, rid, new RequestCallback(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
            }
        });

    }

    /**
     * 读秒
     */
    private void seekTime() {
        // Decrements before displaying, so starting from 60 the button first shows 59, then one
        // less every 1000 ms until it reaches 0.
        duration--;
        if (seekTimeRunnable == null) {
            seekTimeRunnable = new Runnable() {
                @Override
                public void run() {
                    seekTime();
                }
            };
        }
        mCheckCodeBtn.setText(String.valueOf(duration));

        // At zero the counter resets to 60, which re-enables the get-code click, and the label is
        // restored instead of showing "0".
        if (duration == 0) {
            duration = 60;
            mCheckCodeBtn.setText("获取验证码");
            mHandler.removeCallbacks(seekTimeRunnable);
        } else {
            mHandler.postDelayed(seekTimeRunnable, 1000);
        }
    }

    private void showAgreenmentWeb() {
        // Opens the license agreement in WebSetContentActivty, passing a title and a fixed page
        // address as extras.
        startActivity(new Intent(this, WebSetContentActivty.class)
                .putExtra("Title", "许可协议")
                .putExtra("WebSet", "http://www.app-site.example/mobile/term.html")
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void initViews() {

        View backLayout = findViewById(R.id.back_iv);
        backLayout.setOnClickListener(new OnBackListener());

        TextView titleTV = (TextView) findViewById(R.id.title_tv);
        titleTV.setText("注册帐号");

        findViewById(R.id.qq_login_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qqLogin();
            }
        });

        findViewById(R.id.sina_login_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sinaLogin();
            }
        });

        findViewById(R.id.yib_agreement_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAgreenmentWeb();
            }
        });

        //其它平台登录布局
        mOtherPlatLoginView = findViewById(R.id.other_plat_login_layout);

        mCheckCodeBtn = (Button) findViewById(R.id.get_check_code_btn);
        mCheckCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone number must be non-empty and pass isPhoneNumber before a code is
                // requested.
                String phoneNumb = mPhoneET.getText().toString();
                if (TextUtils.isEmpty(phoneNumb)) {
                    CommonUtils.UIHelp.showShortToast(R.string.phone_null);
                } else if (!CommonUtils.StringUtil.isPhoneNumber(phoneNumb)) {
                    CommonUtils.UIHelp.showShortToast(R.string.phone_error);
                } else {
                    // 正在读秒不进行操作
                    if (duration != 60) {
                        CommonUtils.UIHelp.showShortToast("验证码已发送,请稍后再试");
                        return;
                    }
                    CommonUtils.UIHelp.showLoadingDialog(RegeditPhoneAccountActivity.this, "获取验证码中...", true);
                    // The result does not come back here; it arrives later in mEventHandler as
                    // EVENT_GET_VERIFICATION_CODE.
                    SMSSDK.getVerificationCode("86", phoneNumb);
                }
            }
        });

        mEventHandler = new cn.smssdk.EventHandler() {
            @Override
            public void afterEvent(final int event, final int result, Object data) {
                super.afterEvent(event, result, data);

                // Dispatches on the result (complete or error) and on the event (code requested or
                // code submitted); other event types are ignored.
                if (result == SMSSDK.RESULT_COMPLETE) {//成功
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//提交验证码
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Registration with the server starts only after SMSSDK confirms
                                // that the submitted code is correct.
                                doRegeditAccount();
                            }
                        });
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//获取验证码
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                //也就是验证码成功发送到你的手机上
                                CommonUtils.UIHelp.closeLoadingDialog();
                                CommonUtils.UIHelp.showShortToast("验证码已成功发送到您的手机,请及时查收");
                                seekTime();
                            }
                        });
                    }

                } else if (result == SMSSDK.RESULT_ERROR) {//失败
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
                                // A failed code request also starts the countdown, so the user
                                // waits the full 60 seconds before trying again.
                                seekTime();
                            }
                        });
                    }

                }
            }
        };
        // Registered before the EditText fields are assigned; the handler only reads them through
        // later callbacks, after initViews has finished.
        SMSSDK.registerEventHandler(mEventHandler);

        mPhoneET = (EditText) findViewById(R.id.phone_et);
        mPwdET = (EditText) findViewById(R.id.pwd_et);
        mCheckCodeET = (EditText) findViewById(R.id.chekc_code_et);

        View regeditBtn = findViewById(R.id.regedit_btn);
        regeditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String chekcCode = mCheckCodeET.getText().toString();
                String pwd = mPwdET.getText().toString();
                String phoneN = mPhoneET.getText().toString();

                // Checks run in this order: code, empty phone, phone format, password. Only the
                // first failing check shows a toast.
                if (CommonUtils.StringUtil.isEmpty(chekcCode)) {
                    CommonUtils.UIHelp.showShortToast("请输入验证码");
                } else if (TextUtils.isEmpty(phoneN)) {
                    CommonUtils.UIHelp.showShortToast(R.string.phone_null);
                } else if (!CommonUtils.StringUtil.isPhoneNumber(phoneN)) {
                    CommonUtils.UIHelp.showShortToast(R.string.phone_error);
                } else if (CommonUtils.StringUtil.isEmpty(pwd)) {
                    CommonUtils.UIHelp.showShortToast(R.string.pwd_is_null);
                } else {
                    // Uses the same fixed first argument as the code request; the outcome arrives
                    // in mEventHandler as EVENT_SUBMIT_VERIFICATION_CODE.
                    SMSSDK.submitVerificationCode("86", phoneN, chekcCode);
                }
            }
        });
    }

    private void initLocation() {
        // Picks the best enabled provider for these criteria and reads only its last known fix; no
        // location updates are requested.
        LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE); // 精确定位
        criteria.setAltitudeRequired(false); // 不要求海拔
        criteria.setBearingRequired(false); // 不要求方位
        criteria.setCostAllowed(false); // 不允许有话费
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
        //从可用的位置提供器中，匹配以上标准的最佳提供器
        String provider = mLocationManager.getBestProvider(criteria, true);
        // With no enabled matching provider, or no cached fix, lat and lon keep their current
        // values.
        if (!TextUtils.isEmpty(provider)) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null) {
                lat = location.getLatitude();
                lon = location.getLongitude();
                //保存地理位置
                YKApplication.getInstance().setLastLocation(String.valueOf(lat), String.valueOf(lon));
                LogUtil.i(TAG, "当前地理位置:LAT=" + lat + ";LON=" + lon);
            } else {
                LogUtil.e(TAG, "获取地理位置失败");
            }
        }
    }

    private void doRegeditAccount() {
        // The phone and password are read again here, at the time SMSSDK confirms the code.
        final String account = mPhoneET.getText().toString();
        String pwd = mPwdET.getText().toString();

        YKRequesetApi.doRegedit(account, "null", pwd,
                String.valueOf(lat), "3", String.valueOf(lon),
                new RequestCallback(this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        super.onSuccess(statusCode, headers, content);
                        LogUtil.i(TAG, "doRegedit:" + content.toString());

                        //判断是否是Json格式的内容
                        if (YKRequesetApi.isJsonResult(headers)) {

                            UserInfo mBean = new Gson().fromJson(content, UserInfo.class);

                            //注册成功
                            if ("0".equals(mBean.code)) {
                                CommonUtils.UIHelp.showShortToast(R.string.regedit_success);

                                YKApplication.getInstance().setLogin(true);
                                mBean.data.user = account;
                                mBean.data.role = role;
                                mBean.isAutoLogin = true;//注册成功后自动登录
                                YKApplication.getInstance().saveUserInfo(mBean);

                                showUserDetailInfo(mBean);

                            } else {
                                // For any other code, the server's message is shown and the user
                                // stays on this screen.
                                CommonUtils.UIHelp.showLongToast(mBean.msg);
                            }
                        } else {

                            LogUtil.e(TAG, content);

                        }

                    }
                });
    }

    private void showUserDetailInfo(UserInfo info) {
        // Closes any loading dialog, then passes schoolType and the saved UserInfo to the profile
        // editor.
        CommonUtils.UIHelp.closeLoadingDialog();
        //显示用户详细信息界面
        startActivity(new Intent(getBaseContext(), EditUserInfoHeadActivity.class)
                .putExtra("StudengType", schoolType)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("UserInfo",info));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering the handler and cancelling the pending tick stop SMSSDK callbacks and
        // countdown updates after the activity is destroyed.
        SMSSDK.unregisterEventHandler(mEventHandler);
        if (seekTimeRunnable != null) {
            mHandler.removeCallbacks(seekTimeRunnable);
        }
    }
}
